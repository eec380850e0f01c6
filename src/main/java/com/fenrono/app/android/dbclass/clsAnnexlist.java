/*
 * Holds a title and address pair, built from a JSON object or read from a Parcel. parseJsonArray
 * turns a JSON array into a list, and the Parcelable methods write the pair into parcels and read
 * it back.
 */
package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One attached file of an event or notice: its title and the URL opened in the browser.
 * Parcelable because it travels inside clsEvent and clsNotice.
 */
public class clsAnnexlist implements Parcelable {
    private String post_title;
    private String guid;

    public clsAnnexlist(String post_title, String guid) {
        this.post_title = post_title;
        this.guid = guid;
    }

    public clsAnnexlist(JSONObject json) {
        // optString turns missing keys into empty strings.
        this(json.optString("post_title"), json.optString("guid"));
    }

    /**
     * A missing array gives an empty list, never null.
     */
    public static ArrayList<clsAnnexlist> parseJsonArray(JSONArray array) {
        ArrayList<clsAnnexlist> list = new ArrayList<clsAnnexlist>();
        if (array == null)
            return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not JSON objects, such as numbers or nulls, are skipped, so the
            // list can be shorter than the array.
            if (item != null)
                list.add(new clsAnnexlist(item));
        }
        return list;
    }

    public String getPost_title() {
        return post_title;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them.
     */
    protected clsAnnexlist(Parcel in) {
        post_title = in.readString();
        guid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(post_title);
        dest.writeString(guid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<clsAnnexlist> CREATOR = new Creator<clsAnnexlist>() {
        @Override
        public clsAnnexlist createFromParcel(Parcel in) {
            return new clsAnnexlist(in);
        }

        @Override
        public clsAnnexlist[] newArray(int size) {
            return new clsAnnexlist[size];
        }
    };
}
