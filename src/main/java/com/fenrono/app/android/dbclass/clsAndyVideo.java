/*
 * Builds one video record either from a JSON object or from the current row of a database cursor,
 * using the same key names both ways, and exposes it through getters. getTitle picks one of four
 * titles by a language number. On the cursor path a missing or NULL text column reads as an empty
 * string.
 */
package com.fenrono.app.android.dbclass;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * One video of the video channel: a row of the AndyVideos table, or of the service's
 * getAndyVideos reply (same names as the columns). Titles per language (0 tc, 1 sc, 2 en, 3 jp).
 * A video that is no longer published (IsPublish 0) is removed from the table by the sync.
 */
public class clsAndyVideo {
    private String VideoID;
    private String PublishDate;
    private String StartDate;
    private String ExpireDate;
    private String Title_tc, Title_sc, Title_en, Title_jp;
    private String Photo;
    private String VideoType;
    private String Video;
    private boolean IsPublish;
    private String Remark;
    private String CreateDateTime;
    private String UpdateDateTime;
    private String RecordTimeStamp;

    /**
     * Every text field goes through optString, so a missing key leaves an empty string.
     */
    public clsAndyVideo(JSONObject json) {
        VideoID = json.optString("VideoID");
        PublishDate = json.optString("PublishDate");
        StartDate = json.optString("StartDate");
        ExpireDate = json.optString("ExpireDate");
        Title_tc = json.optString("Title_tc");
        Title_sc = json.optString("Title_sc");
        Title_en = json.optString("Title_en");
        Title_jp = json.optString("Title_jp");
        Photo = json.optString("Photo");
        VideoType = json.optString("VideoType");
        Video = json.optString("Video");
        // Accepts the flag as either a JSON boolean or a number: true or 1 sets it, while 0, 2 or
        // a missing key leave it false.
        IsPublish = json.optBoolean("IsPublish", false) || json.optInt("IsPublish", 0) == 1;
        Remark = json.optString("Remark");
        CreateDateTime = json.optString("CreateDateTime");
        UpdateDateTime = json.optString("UpdateDateTime");
        RecordTimeStamp = json.optString("RecordTimeStamp");
    }

    /**
     * Reads the row the cursor is on, so the caller must have moved the cursor to a row first.
     */
    public clsAndyVideo(Cursor cu) {
        VideoID = text(cu, "VideoID");
        PublishDate = text(cu, "PublishDate");
        StartDate = text(cu, "StartDate");
        ExpireDate = text(cu, "ExpireDate");
        Title_tc = text(cu, "Title_tc");
        Title_sc = text(cu, "Title_sc");
        Title_en = text(cu, "Title_en");
        Title_jp = text(cu, "Title_jp");
        Photo = text(cu, "Photo");
        VideoType = text(cu, "VideoType");
        Video = text(cu, "Video");
        // A missing IsPublish column reads as unpublished, the same as any value other than 1.
        int index = cu.getColumnIndex("IsPublish");
        IsPublish = index >= 0 && cu.getInt(index) == 1;
        Remark = text(cu, "Remark");
        CreateDateTime = text(cu, "CreateDateTime");
        UpdateDateTime = text(cu, "UpdateDateTime");
        RecordTimeStamp = text(cu, "RecordTimeStamp");
    }

    /**
     * Looks up the column by name; a column absent from the query and a NULL cell both give ""
     * rather than null, so callers need not null-check the text fields.
     */
    private static String text(Cursor cu, String column) {
        int index = cu.getColumnIndex(column);
        if (index < 0 || cu.isNull(index))
            return "";
        return cu.getString(index);
    }

    public String getVideoID() {
        return VideoID;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getExpireDate() {
        return ExpireDate;
    }

    public String getTitle(int lang) {
        // Any number other than 1, 2 or 3, such as 0 or 7, falls back to the tc title.
        switch (lang) {
            case 1:
                return Title_sc;
            case 2:
                return Title_en;
            case 3:
                return Title_jp;
            default:
                return Title_tc;
        }
    }

    public String getTitle_tc() {
        return Title_tc;
    }

    public String getTitle_sc() {
        return Title_sc;
    }

    public String getTitle_en() {
        return Title_en;
    }

    public String getTitle_jp() {
        return Title_jp;
    }

    /**
     * Thumbnail file name under "AndyVideo/" of the download address.
     */
    public String getPhoto() {
        return Photo;
    }

    public String getVideoType() {
        return VideoType;
    }

    /**
     * Playable address of the video.
     */
    public String getVideo() {
        return Video;
    }

    public boolean getIsPublish() {
        return IsPublish;
    }

    public String getRemark() {
        return Remark;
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
}
