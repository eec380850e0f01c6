/*
 * Builds one banner either from a server JSON object or from a database Cursor, and exposes it
 * through getters only. Every string field starts as "" and stays non-null on both paths. The JSON
 * constructor also sets the inherited mDeleteFlag from IsDelete, while the Cursor constructor does
 * not touch that flag.
 */
package com.fenrono.app.android.dbclass;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * One home-page banner (table BannerSetting; master-table data type "BannerSetting"). Photo is a
 * file name under Banner/ on the download server; a tap opens Link. Banners are shown in SEQ
 * order. The JSON keys are the column names, plus IsDelete for withdrawn rows.
 */
public class clsBannerSetting extends BaseClass {

    private String BannerSettingID = "";
    private String Photo = "";
    private String Link = "";
    private int SEQ;
    private String CreateDateTime = "";
    private String UpdateDateTime = "";
    private String RecordTimeStamp = "";

    public clsBannerSetting(JSONObject json) {
        BannerSettingID = json.optString("BannerSettingID", "");
        Photo = json.optString("Photo", "");
        Link = json.optString("Link", "");
        SEQ = json.optInt("SEQ", 0);
        CreateDateTime = json.optString("CreateDateTime", "");
        UpdateDateTime = json.optString("UpdateDateTime", "");
        RecordTimeStamp = json.optString("RecordTimeStamp", "");
        // IsDelete may arrive as boolean true or as the number 1, and either one sets the flag.
        // optBoolean also accepts the string "true", and optInt reads "1" as 1. A value of 0 or
        // false, or a missing key, leaves the flag false.
        mDeleteFlag = json.optBoolean("IsDelete", false) || json.optInt("IsDelete", 0) == 1;
    }

    public clsBannerSetting(Cursor cursor) {
        BannerSettingID = getString(cursor, "BannerSettingID");
        Photo = getString(cursor, "Photo");
        Link = getString(cursor, "Link");
        // A missing SEQ column gives 0 instead of passing the index -1 to getInt, which would fail
        // on it.
        int index = cursor.getColumnIndex("SEQ");
        SEQ = index >= 0 ? cursor.getInt(index) : 0;
        CreateDateTime = getString(cursor, "CreateDateTime");
        UpdateDateTime = getString(cursor, "UpdateDateTime");
        RecordTimeStamp = getString(cursor, "RecordTimeStamp");
    }

    /**
     * Returns "" both when the column is absent from the cursor and when its value is SQL NULL, so
     * the string fields are never null.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        return cursor.getString(index);
    }

    public String getBannerSettingID() {
        return BannerSettingID;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getLink() {
        return Link;
    }

    public int getSEQ() {
        return SEQ;
    }

    public String getCreateDateTime() {
        return CreateDateTime;
    }

    public String getUpdateDateTime() {
        return UpdateDateTime;
    }

    public String getRecordTimeStamp() {
        return RecordTimeStamp;
    }

    @Override
    public String toString() {
        return "clsBannerSetting{BannerSettingID=" + BannerSettingID + ", Photo=" + Photo + ", Link=" + Link
                + ", SEQ=" + SEQ + "}";
    }
}
