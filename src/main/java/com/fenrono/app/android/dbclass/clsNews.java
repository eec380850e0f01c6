/*
 * Reads one news post from a JSON object, with its attachments and comments parsed into lists.
 * SORT_BY_DATE orders posts newest first. like_count, is_like and the comment list can be replaced
 * through setters after parsing. getShareText joins the tag-free title, the post address (or
 * Configure.HOST when there is none) and the app download lines into one shareable text.
 */
package com.fenrono.app.android.dbclass;

import android.content.Context;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.Configure;

import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * One news post from getNews (WordPress post fields, with its attachments and comments).
 */
public class clsNews {
    private String ID;
    private String title;
    private String date;
    private String content;
    private String guid;
    private int like_count;
    private int is_like;
    private List<clsAttachment> attachments;
    private List<clsComment> commentList;

    public clsNews(JSONObject json) {
        this.ID = json.optString("ID");
        this.title = json.optString("post_title");
        this.date = json.optString("post_date");
        this.content = json.optString("post_content");
        this.guid = json.optString("guid");
        this.like_count = json.optInt("like_count", 0);
        this.is_like = json.optInt("is_like", 0);
        // Both lists start non-null, because each parseJsonArray returns an empty list when the
        // array is missing.
        this.attachments = clsAttachment.parseJsonArray(json.optJSONArray("attachments"));
        this.commentList = clsComment.parseJsonArray(json.optJSONArray("comments"));
    }

    /**
     * Newest first; dates are "yyyy-MM-dd HH:mm:ss" text, so text order is time order.
     */
    public static Comparator<clsNews> SORT_BY_DATE = new Comparator<clsNews>() {
        @Override
        public int compare(clsNews lhs, clsNews rhs) {
            // Reverses the ascending string comparison. A null date would throw here, but the JSON
            // constructor rules this out because optString never returns null.
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public List<clsAttachment> getAttachments() {
        return attachments;
    }

    public List<clsComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<clsComment> commentList) {
        this.commentList = commentList;
    }

    /**
     * Title without HTML tags, the post link, then the app download line, one per line.
     */
    public String getShareText(Context c) {
        // The regex removes everything from each '<' to the next '>', so "<b>Hi</b>" becomes "Hi".
        // Entities such as &amp; are left as they are.
        String shareText = this.title.replaceAll("\\<[^>]*>", "");
        shareText += "\r\n";
        // An empty or missing guid falls back to Configure.HOST, so the second line always holds
        // an address.
        shareText += (guid == null || guid.length() == 0) ? Configure.HOST : guid;
        shareText += "\r\n";
        shareText += c.getString(R.string.share_dl_app);
        shareText += "\r\n";
        shareText += "http://www.fanclub.example/app/";
        return shareText;
    }
}
