/*
 * Reads one comment from a JSON object and moves it between components as a Parcelable. A missing
 * comment_ID gives 0, and a missing text key gives the empty string. parseJsonArray returns an
 * ArrayList rather than a List, so the result can be handed on as that concrete type.
 * writeToParcel and the Parcel constructor share one field order, ID first and then the five
 * strings, and the two must change together.
 */
package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One comment of a news, highlight or track post (WordPress comment fields). Parcelable, so a
 * post's comment list can be handed to NewsCommentFragment as an argument.
 */
public class clsComment implements Parcelable {
    private int ID;
    private String author;
    private String nickName;
    private String content;
    private String date;
    private String user_pic;

    public clsComment(JSONObject json) {
        this.ID = json.optInt("comment_ID", 0);
        this.author = json.optString("comment_author");
        this.nickName = json.optString("nick_name");
        this.content = json.optString("comment_content");
        this.date = json.optString("comment_date");
        this.user_pic = json.optString("user_pic");
    }

    /**
     * A missing array gives an empty list, never null.
     */
    public static ArrayList<clsComment> parseJsonArray(JSONArray array) {
        ArrayList<clsComment> list = new ArrayList<clsComment>();
        if (array == null)
            return list;
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not JSON objects come back null here and are dropped, so the list
            // may be shorter than the array.
            JSONObject item = array.optJSONObject(i);
            if (item != null)
                list.add(new clsComment(item));
        }
        return list;
    }

    public int getID() {
        return ID;
    }

    public String getAuthor() {
        return author;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    /**
     * Avatar URL; its "u=" query value names the local cache file.
     */
    public String getUser_pic() {
        return user_pic;
    }

    /**
     * Reached through CREATOR. Changing the field order here or in writeToParcel alone would shift
     * every value that follows it.
     */
    protected clsComment(Parcel in) {
        ID = in.readInt();
        author = in.readString();
        nickName = in.readString();
        content = in.readString();
        date = in.readString();
        user_pic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(author);
        dest.writeString(nickName);
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(user_pic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<clsComment> CREATOR = new Creator<clsComment>() {
        @Override
        public clsComment createFromParcel(Parcel in) {
            return new clsComment(in);
        }

        @Override
        public clsComment[] newArray(int size) {
            return new clsComment[size];
        }
    };
}
