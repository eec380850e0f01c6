/*
 * Reads one post attachment from a JSON object and carries it between Android components as a
 * Parcelable. A missing type or isAndyPhoto gives 0, and a missing text key gives the empty
 * string. parseJsonArray builds a list by calling the JSON constructor once per object element.
 * The Parcel constructor and writeToParcel must read and write the five fields in the same order
 * (type, thumbnail, image, video, isAndyPhoto), or every later field lands in the wrong slot.
 */
package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One attachment of a news, highlight or track post. Type 0 is a photo, type 1 a video (shown with
 * its thumbnail and a play icon). Parcelable, so the photo list can go to PhotoAlbumsActivity.
 */
public class clsAttachment implements Parcelable {
    private int type;
    private String thumbnail;
    private String image;
    private String video;
    private int isAndyPhoto;

    public clsAttachment(JSONObject json) {
        this.type = json.optInt("type", 0);
        this.thumbnail = json.optString("thumbnail");
        this.image = json.optString("image");
        this.video = json.optString("video");
        this.isAndyPhoto = json.optInt("is_andy_photo", 0);
    }

    /**
     * A missing or non-array value gives an empty list, never null.
     */
    public static List<clsAttachment> parseJsonArray(JSONArray array) {
        List<clsAttachment> list = new ArrayList<clsAttachment>();
        if (array == null)
            return list;
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an element that is not an object, such as a number or a
            // string, so that element is skipped rather than failing the parse; an array like
            // [{...}, 5, {...}] yields two attachments.
            JSONObject item = array.optJSONObject(i);
            if (item != null)
                list.add(new clsAttachment(item));
        }
        return list;
    }

    public int getType() {
        return type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public int getIsAndyPhoto() {
        return isAndyPhoto;
    }

    /**
     * Reached only through CREATOR; it reads the fields in the order writeToParcel writes them.
     */
    protected clsAttachment(Parcel in) {
        type = in.readInt();
        thumbnail = in.readString();
        image = in.readString();
        video = in.readString();
        isAndyPhoto = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(thumbnail);
        dest.writeString(image);
        dest.writeString(video);
        dest.writeInt(isAndyPhoto);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<clsAttachment> CREATOR = new Creator<clsAttachment>() {
        @Override
        public clsAttachment createFromParcel(Parcel in) {
            return new clsAttachment(in);
        }

        @Override
        public clsAttachment[] newArray(int size) {
            return new clsAttachment[size];
        }
    };
}
