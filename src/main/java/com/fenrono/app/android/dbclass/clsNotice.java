/*
 * Reads one notice from a JSON object and carries it between screens as a Parcelable. After the
 * JSON constructor its attachment list is never empty: when parsing yields no entries, a single
 * placeholder with "-1" values is added. SORT_BY_DATE orders notices newest first by post_date,
 * which has no getter; display_date is the date that is exposed. The Parcel constructor reads the
 * six strings and then the typed list, matching writeToParcel.
 */
package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * One member notice from getMemberNotices. Parcelable: it goes as an argument to the notice
 * detail and attachment screens.
 */
public class clsNotice implements Parcelable {
    private String ID;
    private String post_title;
    private String post_content;
    private String post_date;
    private String display_date;
    private String mGuid;
    private ArrayList<clsAnnexlist> cal;

    public clsNotice(JSONObject json) {
        this.ID = json.optString("ID");
        this.post_title = json.optString("post_title");
        this.post_content = json.optString("post_content");
        this.post_date = json.optString("post_date");
        this.display_date = json.optString("display_date");
        this.mGuid = json.optString("guid");
        // The add below needs a mutable list; the field's declared type makes this the
        // java.util.ArrayList that clsAnnexlist.parseJsonArray returns.
        this.cal = clsAnnexlist.parseJsonArray(json.optJSONArray("attachments"));
        // a notice without attachment holds one entry "-1", which the detail screen reads as none
        if (this.cal.size() == 0) {
            this.cal.add(new clsAnnexlist("-1", "-1"));
        }
    }

    /**
     * Newest first; dates are "yyyy-MM-dd HH:mm:ss" text, so text order is time order.
     */
    public static Comparator<clsNotice> SORT_BY_DATE = new Comparator<clsNotice>() {
        @Override
        public int compare(clsNotice lhs, clsNotice rhs) {
            // Reads post_date directly, not display_date, so the order follows the post time even
            // when the display text differs.
            return rhs.post_date.compareTo(lhs.post_date);
        }
    };

    public String getID() {
        return ID;
    }

    public String getPost_title() {
        return post_title;
    }

    public String getDisplay_date() {
        return display_date;
    }

    public String getPost_content() {
        return post_content;
    }

    /**
     * Address of the notice page.
     */
    public String getmGuid() {
        return mGuid;
    }

    public List<clsAnnexlist> getCal() {
        return cal;
    }

    protected clsNotice(Parcel in) {
        ID = in.readString();
        post_title = in.readString();
        post_content = in.readString();
        post_date = in.readString();
        display_date = in.readString();
        mGuid = in.readString();
        // A placeholder "-1" entry survives the round trip like any other attachment, so the
        // rebuilt notice still holds a non-empty list.
        cal = in.createTypedArrayList(clsAnnexlist.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(post_title);
        dest.writeString(post_content);
        dest.writeString(post_date);
        dest.writeString(display_date);
        dest.writeString(mGuid);
        dest.writeTypedList(cal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<clsNotice> CREATOR = new Creator<clsNotice>() {
        @Override
        public clsNotice createFromParcel(Parcel in) {
            return new clsNotice(in);
        }

        @Override
        public clsNotice[] newArray(int size) {
            return new clsNotice[size];
        }
    };
}
