/*
 * Holds one post parsed from a JSON object and offers a newest-first comparator and an in-place
 * refresh from a newer copy. The fields are protected so that clsActivityHighlight can fill them
 * from a Parcel.
 */
package com.fenrono.app.android.dbclass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * One post from getAndyTrack (WordPress post fields, a photo URL, like state, attachments
 * and comments).
 */
public class clsAndyTrack {
    protected String ID;
    protected String title;
    protected String date;
    protected String content;
    protected String photo;
    protected int like_count;
    protected int is_like;
    protected ArrayList<clsAttachment> attachments;
    protected ArrayList<clsComment> commentList;

    /**
     * Leaves every field unset, for subclasses that fill the fields themselves, as the Parcel
     * constructor does.
     */
    protected clsAndyTrack() {
    }

    public clsAndyTrack(JSONObject json) {
        this.ID = json.optString("ID");
        this.title = json.optString("post_title");
        this.date = json.optString("post_date");
        this.content = json.optString("post_content");
        this.photo = json.optString("photo");
        // A missing count reads as 0; is_like is kept as an int and is 0 when absent.
        this.like_count = json.optInt("like_count", 0);
        this.is_like = json.optInt("is_like", 0);
        // Attachments are copied into a new ArrayList, while the comment list is kept as
        // parseJsonArray returns it.
        this.attachments = new ArrayList<clsAttachment>(clsAttachment.parseJsonArray(json.optJSONArray("attachments")));
        this.commentList = clsComment.parseJsonArray(json.optJSONArray("comments"));
    }

    /**
     * Newest first; dates are "yyyy-MM-dd HH:mm:ss" text, so text order is time order.
     */
    public static Comparator<clsAndyTrack> SORT_BY_DATE = new Comparator<clsAndyTrack>() {
        @Override
        public int compare(clsAndyTrack lhs, clsAndyTrack rhs) {
            // The arguments are swapped, rhs before lhs, to reverse the natural text order.
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };

    /**
     * Takes every field of a freshly fetched copy of the same post.
     */
    public void update(clsAndyTrack data) {
        this.ID = data.ID;
        this.title = data.title;
        this.date = data.date;
        this.content = data.content;
        this.photo = data.photo;
        this.like_count = data.like_count;
        this.is_like = data.is_like;
        // The lists are taken by reference, so this post and data share them afterwards, and a
        // later change to one list shows in both.
        this.attachments = data.attachments;
        this.commentList = data.commentList;
    }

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

    /**
     * Full URL of the list picture.
     */
    public String getPhoto() {
        return photo;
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
        // Returns the live list rather than a copy, so a change made by a caller changes this
        // post.
        return attachments;
    }

    public List<clsComment> getCommentList() {
        return commentList;
    }
}
