/*
 * Builds one advertisement record from JSON, from a database cursor row or from a Parcel, and
 * writes it back to a Parcel. Only the JSON and Parcel paths set the delete flag inherited from
 * BaseClass; the cursor constructor does not touch it. On the JSON and cursor paths a missing text
 * value becomes an empty string.
 */
package com.fenrono.app.android.dbclass;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One start-up advertisement (table AppAD; master-table data type "AppAD"). FileType 1 is an
 * image stored under AppAD/ on the download server, 2 a video whose File is its URL. The JSON
 * keys are the column names, plus IsDelete for rows the server has withdrawn.
 */
public class clsAppAD extends BaseClass implements Parcelable {

    private String ADID = "";
    private int FileType;
    private String File = "";
    private String VideoType = "";
    private String CreateDateTime = "";
    private String UpdateDateTime = "";
    private String RecordTimeStamp = "";

    public clsAppAD(JSONObject json) {
        ADID = json.optString("ADID", "");
        FileType = json.optInt("FileType", 0);
        File = json.optString("File", "");
        VideoType = json.optString("VideoType", "");
        CreateDateTime = json.optString("CreateDateTime", "");
        UpdateDateTime = json.optString("UpdateDateTime", "");
        RecordTimeStamp = json.optString("RecordTimeStamp", "");
        // The flag accepts a JSON boolean or a number: IsDelete true or 1 marks the row withdrawn,
        // while 0 or a missing key does not.
        mDeleteFlag = json.optBoolean("IsDelete", false) || json.optInt("IsDelete", 0) == 1;
    }

    public clsAppAD(Cursor cursor) {
        ADID = getString(cursor, "ADID");
        int index = cursor.getColumnIndex("FileType");
        // A missing FileType column gives 0, which is neither the image type nor the video type.
        FileType = index >= 0 ? cursor.getInt(index) : 0;
        File = getString(cursor, "File");
        VideoType = getString(cursor, "VideoType");
        CreateDateTime = getString(cursor, "CreateDateTime");
        UpdateDateTime = getString(cursor, "UpdateDateTime");
        RecordTimeStamp = getString(cursor, "RecordTimeStamp");
    }

    protected clsAppAD(Parcel in) {
        ADID = in.readString();
        FileType = in.readInt();
        File = in.readString();
        VideoType = in.readString();
        CreateDateTime = in.readString();
        UpdateDateTime = in.readString();
        RecordTimeStamp = in.readString();
        // The flag comes back from the 1 or 0 written last by writeToParcel; all eight reads
        // follow the write order.
        mDeleteFlag = in.readInt() != 0;
    }

    /**
     * Treats a missing column and a NULL cell alike and returns "" for both, matching the JSON
     * path's optString default.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        return cursor.getString(index);
    }

    public String getADID() {
        return ADID;
    }

    public int getFileType() {
        return FileType;
    }

    public String getFile() {
        return File;
    }

    public String getVideoType() {
        return VideoType;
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ADID);
        dest.writeInt(FileType);
        dest.writeString(File);
        dest.writeString(VideoType);
        dest.writeString(CreateDateTime);
        dest.writeString(UpdateDateTime);
        dest.writeString(RecordTimeStamp);
        dest.writeInt(mDeleteFlag ? 1 : 0);
    }

    public static final Creator<clsAppAD> CREATOR = new Creator<clsAppAD>() {
        @Override
        public clsAppAD createFromParcel(Parcel in) {
            return new clsAppAD(in);
        }

        @Override
        public clsAppAD[] newArray(int size) {
            return new clsAppAD[size];
        }
    };

    @Override
    public String toString() {
        // Prints only ADID, FileType and File; the type and date fields are left out.
        return "clsAppAD{ADID=" + ADID + ", FileType=" + FileType + ", File=" + File + "}";
    }
}
