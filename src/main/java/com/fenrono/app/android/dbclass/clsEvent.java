/*
 * Reads one event from a JSON object, with its attachment list and its registration limits and
 * fees, and carries it between screens as a Parcelable. The limits stay the strings the server
 * sent. canAddGuest and canRegister convert them with toInt, which turns text it cannot parse into
 * 0, and a limit of 0 allows no one. SORT_BY_DATE orders events newest first by comparing the date
 * strings. The Parcel constructor must read the fields, including the typed attachment list, in
 * exactly the order writeToParcel writes them.
 */
package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * One member activity from getMemberEvents (a WordPress post with Types "wpcf" custom fields for
 * the online registration). Parcelable: it goes as an argument to the detail, attachment list and
 * registration screens.
 */
public class clsEvent implements Parcelable {
    private String ID;
    private String title;
    private String date;
    private String content;
    private String eventDate;
    private String startDate;
    private String endDate;
    private String venue;
    private ArrayList<clsAnnexlist> cal;
    private String wpcf_activity_each_limit;
    private String wpcf_activity_guest_limit;
    private String wpcf_activity_fee_hkd;
    private String wpcf_activity_fee_hkd_oversea;
    private String wpcf_activity_fee_usd;
    private String wpcf_activity_fee_usd_oversea;
    /**
     * "1" when every registrant must give a member ID; an integer string.
     */
    public String wpcf_activity_member_only;

    public clsEvent(JSONObject json) {
        this.ID = json.optString("ID");
        this.title = json.optString("title");
        this.date = json.optString("date");
        this.content = json.optString("content");
        this.eventDate = json.optString("event_date");
        this.startDate = json.optString("start_date");
        this.endDate = json.optString("end_date");
        this.venue = json.optString("venue");
        // clsAnnexlist.parseJsonArray receives whatever optJSONArray returns, which is null when
        // the key is missing or its value is not an array.
        this.cal = clsAnnexlist.parseJsonArray(json.optJSONArray("attachments"));
        // the limits and the member-only flag are parsed as integers by the registration screens
        this.wpcf_activity_each_limit = json.optString("wpcf_activity_each_limit", "0");
        this.wpcf_activity_guest_limit = json.optString("wpcf_activity_guest_limit", "0");
        // The fees have no default, so a missing fee becomes the empty string.
        this.wpcf_activity_fee_hkd = json.optString("wpcf_activity_fee_hkd");
        this.wpcf_activity_fee_hkd_oversea = json.optString("wpcf_activity_fee_hkd_oversea");
        this.wpcf_activity_fee_usd = json.optString("wpcf_activity_fee_usd");
        this.wpcf_activity_fee_usd_oversea = json.optString("wpcf_activity_fee_usd_oversea");
        // With the "0" default, an event whose JSON lacks this key is not member-only.
        this.wpcf_activity_member_only = json.optString("wpcf_activity_member_only", "0");
    }

    /**
     * Newest first; dates are "yyyy-MM-dd" text, so text order is time order.
     */
    public static Comparator<clsEvent> SORT_BY_DATE = new Comparator<clsEvent>() {
        @Override
        public int compare(clsEvent lhs, clsEvent rhs) {
            // Comparing rhs to lhs, rather than lhs to rhs, reverses the ascending string order.
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };

    /**
     * trim allows surrounding spaces, so " 3 " gives 3. Null, empty or non-integer text such as
     * "3.5" throws inside the try, and the method returns 0 instead of failing the caller.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True while the guests (registrants without a member ID) are fewer than the guest limit.
     */
    public boolean canAddGuest(int guestCount) {
        // The test is strict less-than: with a guest limit of "2", counts of 0 and 1 allow another
        // guest, but a count of 2 does not.
        return guestCount < toInt(wpcf_activity_guest_limit);
    }

    /**
     * True while members and guests together are fewer than the limit of one registration.
     */
    public boolean canRegister(int memberCount, int guestCount) {
        // Example: with an each limit of "4", 2 members and 1 guest give 3 < 4, which is true; one
        // more attendee makes it 4 < 4, which is false.
        return memberCount + guestCount < toInt(wpcf_activity_each_limit);
    }

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getVenue() {
        return venue;
    }

    public List<clsAnnexlist> getCal() {
        return cal;
    }

    public String getWpcf_activity_each_limit() {
        return wpcf_activity_each_limit;
    }

    public String getWpcf_activity_fee_hkd() {
        return wpcf_activity_fee_hkd;
    }

    public String getWpcf_activity_fee_hkd_oversea() {
        return wpcf_activity_fee_hkd_oversea;
    }

    public String getWpcf_activity_fee_usd() {
        return wpcf_activity_fee_usd;
    }

    public String getWpcf_activity_fee_usd_oversea() {
        return wpcf_activity_fee_usd_oversea;
    }

    @Override
    public String toString() {
        return "clsEvent{ID=" + ID + ", title=" + title + ", date=" + date + "}";
    }

    /**
     * Reached through CREATOR. createTypedArrayList rebuilds the attachments with
     * clsAnnexlist.CREATOR, matching the writeTypedList call in writeToParcel.
     */
    protected clsEvent(Parcel in) {
        ID = in.readString();
        title = in.readString();
        date = in.readString();
        content = in.readString();
        eventDate = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        venue = in.readString();
        cal = in.createTypedArrayList(clsAnnexlist.CREATOR);
        wpcf_activity_each_limit = in.readString();
        wpcf_activity_guest_limit = in.readString();
        wpcf_activity_fee_hkd = in.readString();
        wpcf_activity_fee_hkd_oversea = in.readString();
        wpcf_activity_fee_usd = in.readString();
        wpcf_activity_fee_usd_oversea = in.readString();
        wpcf_activity_member_only = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(content);
        dest.writeString(eventDate);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(venue);
        dest.writeTypedList(cal);
        dest.writeString(wpcf_activity_each_limit);
        dest.writeString(wpcf_activity_guest_limit);
        dest.writeString(wpcf_activity_fee_hkd);
        dest.writeString(wpcf_activity_fee_hkd_oversea);
        dest.writeString(wpcf_activity_fee_usd);
        dest.writeString(wpcf_activity_fee_usd_oversea);
        dest.writeString(wpcf_activity_member_only);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<clsEvent> CREATOR = new Creator<clsEvent>() {
        @Override
        public clsEvent createFromParcel(Parcel in) {
            return new clsEvent(in);
        }

        @Override
        public clsEvent[] newArray(int size) {
            return new clsEvent[size];
        }
    };
}
