/*
 * Wraps the shared post fields of clsAndyTrack so a highlighted post can be put in a Bundle or
 * Intent. The JSON constructor defers to the parent; the Parcel constructor and writeToParcel move
 * the nine fields in one fixed order.
 */
package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One post from getActivitiesHighlight: the same post fields as a track post (WordPress fields, a
 * photo URL, like state, attachments and comments), and it travels in a Bundle.
 */
public class clsActivityHighlight extends clsAndyTrack implements Parcelable {

    public clsActivityHighlight(JSONObject json) {
        super(json);
    }

    /**
     * Uses the parent's protected no-argument constructor. The reads must keep exactly the order
     * of writeToParcel, because a Parcel carries no field names.
     */
    protected clsActivityHighlight(Parcel in) {
        ID = in.readString();
        title = in.readString();
        date = in.readString();
        content = in.readString();
        photo = in.readString();
        like_count = in.readInt();
        is_like = in.readInt();
        attachments = in.createTypedArrayList(clsAttachment.CREATOR);
        commentList = in.createTypedArrayList(clsComment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(content);
        dest.writeString(photo);
        dest.writeInt(like_count);
        dest.writeInt(is_like);
        // Each attachment and comment goes through its own Parcelable and is read back with the
        // matching CREATOR.
        dest.writeTypedList(attachments);
        dest.writeTypedList(commentList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<clsActivityHighlight> CREATOR = new Creator<clsActivityHighlight>() {
        @Override
        public clsActivityHighlight createFromParcel(Parcel in) {
            return new clsActivityHighlight(in);
        }

        @Override
        public clsActivityHighlight[] newArray(int size) {
            return new clsActivityHighlight[size];
        }
    };
}
