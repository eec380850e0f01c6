package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One attendee checked by the server for an event registration: an entry of the
 * "joined_mem_info" array of JoinMemberActivity.
 */
public class clsMember implements Parcelable {
    private String mem_number;
    private String id;
    private String name;
    private String contact;
    private String pid;
    private String member_cost;
    private String member_type;
    private String invalid_number;

    public clsMember(JSONObject object) {
        mem_number = object.optString("mem_number", "");
        id = object.optString("id", "");
        name = object.optString("name", "");
        contact = object.optString("contact", "");
        pid = object.optString("pid", "");
        member_cost = object.optString("member_cost", "");
        member_type = object.optString("member_type", "");
        invalid_number = object.optString("invalid_number", "-1");
    }

    /** Membership number; "" for a guest. */
    public String getMem_number() {
        return mem_number;
    }

    /** The ID (card) number the attendee entered. */
    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Contact email. */
    public String getContact() {
        return contact;
    }

    /** Event id. */
    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /** Price label such as "HKD$ 100". */
    public String getMember_cost() {
        return member_cost;
    }

    public void setMember_cost(String member_cost) {
        this.member_cost = member_cost;
    }

    /** "HKG" for a Hong Kong member before OnlineRegistration relabels it. */
    public String getMember_type() {
        return member_type;
    }

    public void setMember_type(String member_type) {
        this.member_type = member_type;
    }

    /** "-1" when every membership number given was valid, else the number found invalid. */
    public String getInvalidNumber() {
        return invalid_number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mem_number);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(contact);
        dest.writeString(pid);
        dest.writeString(member_cost);
        dest.writeString(member_type);
        dest.writeString(invalid_number);
    }

    protected clsMember(Parcel in) {
        mem_number = in.readString();
        id = in.readString();
        name = in.readString();
        contact = in.readString();
        pid = in.readString();
        member_cost = in.readString();
        member_type = in.readString();
        invalid_number = in.readString();
    }

    public static final Creator<clsMember> CREATOR = new Creator<clsMember>() {
        @Override
        public clsMember createFromParcel(Parcel in) {
            return new clsMember(in);
        }

        @Override
        public clsMember[] newArray(int size) {
            return new clsMember[size];
        }
    };
}
