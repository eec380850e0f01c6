package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * One member privilege post from getMemberPrivilege, with the category (0 HK, 1 TW, 2 CN) of the
 * group it came in. Parcelable: it goes as an argument to the privilege detail screen.
 */
public class clsPrivilege implements Parcelable {
    private String ID;
    private String title;
    private String content;
    private String date;
    private String image;
    private int imageWidth;
    private int imageHeight;
    private int category;

    public clsPrivilege(JSONObject post, int category) {
        this.ID = post.optString("ID");
        this.title = post.optString("post_title");
        this.content = post.optString("post_content");
        this.date = post.optString("post_date");
        this.image = post.optString("image");
        this.imageWidth = post.optInt("image_width", 0);
        this.imageHeight = post.optInt("image_height", 0);
        this.category = category;
    }

    /**
     * Newest first; dates are "yyyy-MM-dd HH:mm:ss" text, so text order is time order.
     */
    public static Comparator<clsPrivilege> SORT_BY_DATE = new Comparator<clsPrivilege>() {
        @Override
        public int compare(clsPrivilege lhs, clsPrivilege rhs) {
            return rhs.date.compareTo(lhs.date);
        }
    };

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getCategory() {
        return category;
    }

    /**
     * The picture URL split into {directory ending with "/", file name}; null when there is none.
     */
    public String[] getImgeUrl() {
        if (image == null)
            return null;
        int pos = image.lastIndexOf("/") + 1;
        if (pos <= 0 || pos >= image.length())
            return null;
        return new String[]{image.substring(0, pos), image.substring(pos)};
    }

    /**
     * {width, height} of the picture in pixels.
     */
    public int[] getImgeSize() {
        return new int[]{imageWidth, imageHeight};
    }

    protected clsPrivilege(Parcel in) {
        ID = in.readString();
        title = in.readString();
        content = in.readString();
        date = in.readString();
        image = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        category = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(image);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeInt(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<clsPrivilege> CREATOR = new Creator<clsPrivilege>() {
        @Override
        public clsPrivilege createFromParcel(Parcel in) {
            return new clsPrivilege(in);
        }

        @Override
        public clsPrivilege[] newArray(int size) {
            return new clsPrivilege[size];
        }
    };
}
