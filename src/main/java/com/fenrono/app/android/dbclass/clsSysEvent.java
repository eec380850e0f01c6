/*
 * Holds one calendar event, built either from a service JSON object or from a database cursor row,
 * and carried between screens as a Parcelable. Both builders fill the same fifteen text fields by
 * name. Only the JSON builder reads the delete flag, and the Parcel pair carries it too. getTitle
 * and getDesc pick one of the four language copies by an int index, falling back to the
 * traditional Chinese copy.
 */
package com.fenrono.app.android.dbclass;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One calendar event: a row of the SysEvents table, or of the service's getSysEvents reply (same
 * names as the columns, plus IsDelete). Titles and descriptions per language (0 tc, 1 sc, 2 en,
 * 3 jp). StartTime and EndTime begin with "yyyy-MM-dd". Parcelable: it goes as an argument to the
 * detail screen.
 */
public class clsSysEvent extends BaseClass implements Parcelable {
    private String EventID;
    private String Title_tc, Title_sc, Title_en, Title_jp;
    private String Desc_tc, Desc_sc, Desc_en, Desc_jp;
    private String Photo;
    private String StartTime;
    private String EndTime;
    private String CreateDateTime;
    private String UpdateDateTime;
    private String RecordTimeStamp;

    /**
     * optString turns a missing key into "" rather than null, so this builder leaves no field
     * null.
     */
    public clsSysEvent(JSONObject json) {
        EventID = json.optString("EventID");
        Title_tc = json.optString("Title_tc");
        Title_sc = json.optString("Title_sc");
        Title_en = json.optString("Title_en");
        Title_jp = json.optString("Title_jp");
        Desc_tc = json.optString("Desc_tc");
        Desc_sc = json.optString("Desc_sc");
        Desc_en = json.optString("Desc_en");
        Desc_jp = json.optString("Desc_jp");
        Photo = json.optString("Photo");
        StartTime = json.optString("StartTime");
        EndTime = json.optString("EndTime");
        CreateDateTime = json.optString("CreateDateTime");
        UpdateDateTime = json.optString("UpdateDateTime");
        RecordTimeStamp = json.optString("RecordTimeStamp");
        // IsDelete may come as a boolean or as a number. true or "true" passes the first test, and
        // 1 or "1" passes the second. For example, IsDelete 1 fails optBoolean, which falls back
        // to false, but optInt gives 1, so the flag is set. Any other value leaves it false.
        mDeleteFlag = json.optBoolean("IsDelete", false) || json.optInt("IsDelete", 0) == 1;
    }

    /**
     * Reads the row by column name, so the cursor's column order does not matter and an absent
     * column gives "". The delete flag is not read here.
     */
    public clsSysEvent(Cursor cu) {
        EventID = text(cu, "EventID");
        Title_tc = text(cu, "Title_tc");
        Title_sc = text(cu, "Title_sc");
        Title_en = text(cu, "Title_en");
        Title_jp = text(cu, "Title_jp");
        Desc_tc = text(cu, "Desc_tc");
        Desc_sc = text(cu, "Desc_sc");
        Desc_en = text(cu, "Desc_en");
        Desc_jp = text(cu, "Desc_jp");
        Photo = text(cu, "Photo");
        StartTime = text(cu, "StartTime");
        EndTime = text(cu, "EndTime");
        CreateDateTime = text(cu, "CreateDateTime");
        UpdateDateTime = text(cu, "UpdateDateTime");
        RecordTimeStamp = text(cu, "RecordTimeStamp");
    }

    /**
     * Returns "" both when the cursor has no such column (getColumnIndex gives -1) and when the
     * value is SQL NULL, so callers never get null from a row.
     */
    private static String text(Cursor cu, String column) {
        int index = cu.getColumnIndex(column);
        if (index < 0 || cu.isNull(index))
            return "";
        return cu.getString(index);
    }

    public String getEventID() {
        return EventID;
    }

    /**
     * Any index outside 1 to 3, such as -1 or 4, falls back to the tc title, just as 0 does.
     */
    public String getTitle(int lang) {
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

    /**
     * Uses the same index mapping and tc fallback as getTitle.
     */
    public String getDesc(int lang) {
        switch (lang) {
            case 1:
                return Desc_sc;
            case 2:
                return Desc_en;
            case 3:
                return Desc_jp;
            default:
                return Desc_tc;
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

    public String getDesc_tc() {
        return Desc_tc;
    }

    public String getDesc_sc() {
        return Desc_sc;
    }

    public String getDesc_en() {
        return Desc_en;
    }

    public String getDesc_jp() {
        return Desc_jp;
    }

    /**
     * File name under "SysEvents/" of the download address.
     */
    public String getPhoto() {
        return Photo;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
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

    /**
     * Must read in exactly the order writeToParcel writes: fifteen strings, then the delete flag
     * as an int, where any non-zero value means deleted.
     */
    protected clsSysEvent(Parcel in) {
        EventID = in.readString();
        Title_tc = in.readString();
        Title_sc = in.readString();
        Title_en = in.readString();
        Title_jp = in.readString();
        Desc_tc = in.readString();
        Desc_sc = in.readString();
        Desc_en = in.readString();
        Desc_jp = in.readString();
        Photo = in.readString();
        StartTime = in.readString();
        EndTime = in.readString();
        CreateDateTime = in.readString();
        UpdateDateTime = in.readString();
        RecordTimeStamp = in.readString();
        mDeleteFlag = in.readInt() != 0;
    }

    /**
     * This field order is the wire format that the Parcel constructor reads back, so adding or
     * moving a field needs the same change in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(EventID);
        dest.writeString(Title_tc);
        dest.writeString(Title_sc);
        dest.writeString(Title_en);
        dest.writeString(Title_jp);
        dest.writeString(Desc_tc);
        dest.writeString(Desc_sc);
        dest.writeString(Desc_en);
        dest.writeString(Desc_jp);
        dest.writeString(Photo);
        dest.writeString(StartTime);
        dest.writeString(EndTime);
        dest.writeString(CreateDateTime);
        dest.writeString(UpdateDateTime);
        dest.writeString(RecordTimeStamp);
        dest.writeInt(mDeleteFlag ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild events from a Parcel, for example a Bundle
     * argument. Without it, unparceling fails.
     */
    public static final Creator<clsSysEvent> CREATOR = new Creator<clsSysEvent>() {
        @Override
        public clsSysEvent createFromParcel(Parcel in) {
            return new clsSysEvent(in);
        }

        @Override
        public clsSysEvent[] newArray(int size) {
            return new clsSysEvent[size];
        }
    };
}
