/*
 * Models a member account: a few account fields read from a login JSON object, a nested
 * clsUserInfo with the member's personal data, a status code set from outside through setStatus,
 * and two renewal year strings. The nested info keeps its thirty-one values in one fixed order,
 * shared by its key list, its JSON builder, getValues and setValues. That shared order lets the
 * Parcel code flatten the info to a single string array and rebuild it. Parcel writing and reading
 * follow the same field order.
 */
package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The logged-in member: the "user" object of MemberLogin plus the login status worked out by
 * UserWSHelper.memberLogin. It is kept by UserKeeper as Gson JSON and passed between screens as a
 * Parcelable, so it holds plain fields only.
 */
public class clsUser implements Parcelable {

    /**
     * These are the values for status. This class only stores the chosen code and never checks it,
     * so setStatus accepts any int.
     */
    public static final int Status_Normal_User = 1;
    public static final int Status_Blocked_User = 2;
    public static final int Status_Invalid_User = 3;
    public static final int Status_Expired_User = 4;
    public static final int Status_Continoues_Renewal_User = 5;
    public static final int Status_Need_Renew_User = 6;
    public static final int Status_Renewal_User = 7;

    /** 0 until memberLogin has decided, so a new object is never taken for a normal user. */
    private int status = 0;

    /** Years of a continuous-renewal answer (MemberLogin "thisYear"/"lastYear"). */
    public String thisYear;
    /**
     * The JSON builder fills neither year; both stay null until assigned directly, and the Parcel
     * round trip keeps a null as null.
     */
    public String lastYear;

    /**
     * Account fields start as "", so a user made with the empty constructor never returns null
     * from these getters.
     */
    private String userid = "";
    private String usergroupid = "";
    private String avatar = "";
    private String memberid = "";
    private String member_name = "";
    /**
     * Initialised here rather than in a constructor so that the Parcel constructor can call
     * setValues on it: field initialisers run before any constructor body. The JSON constructor
     * replaces it.
     */
    private clsUserInfo clsUserInfo = new clsUserInfo();

    /**
     * Gives an empty user: every account and info field is "", status is 0 and both years are
     * null.
     */
    public clsUser() {
    }

    /**
     * An explicit "" fallback covers missing keys. The same object then feeds clsUserInfo, so
     * account keys and personal keys sit side by side in one JSON object.
     */
    public clsUser(JSONObject user) {
        userid = user.optString("userid", "");
        usergroupid = user.optString("usergroupid", "");
        avatar = user.optString("avatar", "");
        memberid = user.optString("memberid", "");
        member_name = user.optString("member_name", "");
        clsUserInfo = new clsUserInfo(user);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Membership number; it is also what the member logs in with. */
    public String getMemberID() {
        return memberid;
    }

    public String getMemberName() {
        return member_name;
    }

    /** Forum user id ("575" is Andy's account). */
    public String getUserid() {
        return userid;
    }

    /** Forum user group ("14" is a non-member shop account). */
    public String getUserGroupID() {
        return usergroupid;
    }

    public String getAvatar() {
        return avatar;
    }

    public clsUserInfo getClsUserInfo() {
        return clsUserInfo;
    }

    /**
     * The member's personal data. Every value is a String ("" when the server left it out), with
     * the JSON key equal to the getter name.
     */
    public static class clsUserInfo {
        /**
         * Key order is the contract: entry i here must match position i in getValues and
         * setValues. For example, index 0 is member_id, 11 is ed_level and 30 is
         * application_region. A new field must go at the same position in all three.
         */
        private static final String[] KEYS = {"member_id", "member_name_ch", "member_name_en",
                "nick_name", "email", "gender", "birthday_year", "birthday_month", "birthday_day",
                "country", "notion", "ed_level", "occupation", "idcard", "address", "address_1",
                "address_2", "address_3", "address_4", "tel_home", "tel_office", "tel_mobile",
                "tel_mobile_2", "shipping_address_1", "shipping_address_1_region",
                "shipping_address_2", "shipping_address_2_region", "points", "points_until_date",
                "expiry_date", "application_region"};

        /**
         * Every value starts as "", so an info object made by the no-arg constructor holds no
         * nulls.
         */
        private String member_id = "";
        private String member_name_ch = "";
        private String member_name_en = "";
        private String nick_name = "";
        private String email = "";
        private String gender = "";
        private String birthday_year = "";
        private String birthday_month = "";
        private String birthday_day = "";
        private String country = "";
        private String notion = "";
        private String ed_level = "";
        private String occupation = "";
        private String idcard = "";
        private String address = "";
        private String address_1 = "";
        private String address_2 = "";
        private String address_3 = "";
        private String address_4 = "";
        private String tel_home = "";
        private String tel_office = "";
        private String tel_mobile = "";
        private String tel_mobile_2 = "";
        private String shipping_address_1 = "";
        private String shipping_address_1_region = "";
        private String shipping_address_2 = "";
        private String shipping_address_2_region = "";
        private String points = "";
        private String points_until_date = "";
        private String expiry_date = "";
        private String application_region = "";

        public clsUserInfo() {
        }

        /**
         * Reads each key in KEYS order into an array of the same length, then hands it to
         * setValues; a missing key becomes "". Being package-private, this constructor can only be
         * called from this package.
         */
        clsUserInfo(JSONObject user) {
            String[] v = new String[KEYS.length];
            for (int i = 0; i < KEYS.length; i++) {
                v[i] = user.optString(KEYS[i], "");
            }
            setValues(v);
        }

        /**
         * Builds a new array in KEYS order on each call, so changing the array does not touch the
         * fields. writeToParcel uses it to send the info as one string array.
         */
        String[] getValues() {
            return new String[]{member_id, member_name_ch, member_name_en, nick_name, email,
                    gender, birthday_year, birthday_month, birthday_day, country, notion, ed_level,
                    occupation, idcard, address, address_1, address_2, address_3, address_4,
                    tel_home, tel_office, tel_mobile, tel_mobile_2, shipping_address_1,
                    shipping_address_1_region, shipping_address_2, shipping_address_2_region,
                    points, points_until_date, expiry_date, application_region};
        }

        /**
         * Assigns by position. v must hold at least thirty-one entries in KEYS order, or a read
         * past the end throws ArrayIndexOutOfBoundsException; extra entries are ignored. The last
         * read uses v[i] without the increment, at index 30. A null v throws NullPointerException.
         */
        void setValues(String[] v) {
            int i = 0;
            member_id = v[i++];
            member_name_ch = v[i++];
            member_name_en = v[i++];
            nick_name = v[i++];
            email = v[i++];
            gender = v[i++];
            birthday_year = v[i++];
            birthday_month = v[i++];
            birthday_day = v[i++];
            country = v[i++];
            notion = v[i++];
            ed_level = v[i++];
            occupation = v[i++];
            idcard = v[i++];
            address = v[i++];
            address_1 = v[i++];
            address_2 = v[i++];
            address_3 = v[i++];
            address_4 = v[i++];
            tel_home = v[i++];
            tel_office = v[i++];
            tel_mobile = v[i++];
            tel_mobile_2 = v[i++];
            shipping_address_1 = v[i++];
            shipping_address_1_region = v[i++];
            shipping_address_2 = v[i++];
            shipping_address_2_region = v[i++];
            points = v[i++];
            points_until_date = v[i++];
            expiry_date = v[i++];
            application_region = v[i];
        }

        /** Login id. */
        public String getMember_id() { return member_id; }
        public String getMember_name_ch() { return member_name_ch; }
        public String getMember_name_en() { return member_name_en; }
        public String getNick_name() { return nick_name; }
        public String getEmail() { return email; }
        /** "M" or "F". */
        public String getGender() { return gender; }
        public String getBirthday_year() { return birthday_year; }
        public String getBirthday_month() { return birthday_month; }
        public String getBirthday_day() { return birthday_day; }
        /** Place of residence code. */
        public String getCountry() { return country; }
        /** Nationality code. */
        public String getNotion() { return notion; }
        public String getEdLevel() { return ed_level; }
        public String getOccupation() { return occupation; }
        public String getIdcard() { return idcard; }
        public String getAddress() { return address; }
        public String getAddress_1() { return address_1; }
        public String getAddress_2() { return address_2; }
        public String getAddress_3() { return address_3; }
        public String getAddress_4() { return address_4; }
        public String getTel_home() { return tel_home; }
        public String getTel_office() { return tel_office; }
        public String getTel_mobile() { return tel_mobile; }
        public String getTel_mobile_2() { return tel_mobile_2; }
        public String getShipping_address_1() { return shipping_address_1; }
        public String getShipping_address_1_region() { return shipping_address_1_region; }
        public String getShipping_address_2() { return shipping_address_2; }
        public String getShipping_address_2_region() { return shipping_address_2_region; }
        public String getPoints() { return points; }
        public String getPoints_until_date() { return points_until_date; }
        /** yyyy-MM-dd. */
        public String getExpiry_date() { return expiry_date; }
        /** "hk", "tw", "cn" or "outsea". */
        public String getApplicationRegion() { return application_region; }

        /**
         * Only these seven fields have setters; the rest of the info changes only through the
         * builders or the package-level setValues.
         */
        public void setNick_name(String nick_name) { this.nick_name = nick_name; }
        public void setEmail(String email) { this.email = email; }
        public void setTel_mobile(String tel_mobile) { this.tel_mobile = tel_mobile; }
        public void setShipping_address_1(String shipping_address_1) { this.shipping_address_1 = shipping_address_1; }
        public void setShipping_address_2(String shipping_address_2) { this.shipping_address_2 = shipping_address_2; }
        public void setShipping_address_1_region(String region) { this.shipping_address_1_region = region; }
        public void setShipping_address_2_region(String region) { this.shipping_address_2_region = region; }
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wire order is status, the two years, the five account strings, then the info as one string
     * array from getValues. The Parcel constructor must read in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(thisYear);
        dest.writeString(lastYear);
        dest.writeString(userid);
        dest.writeString(usergroupid);
        dest.writeString(avatar);
        dest.writeString(memberid);
        dest.writeString(member_name);
        dest.writeStringArray(clsUserInfo.getValues());
    }

    /**
     * Reads back in writeToParcel's order. createStringArray returns the array that
     * writeStringArray wrote, and setValues spreads it over the pre-built clsUserInfo field.
     */
    protected clsUser(Parcel in) {
        status = in.readInt();
        thisYear = in.readString();
        lastYear = in.readString();
        userid = in.readString();
        usergroupid = in.readString();
        avatar = in.readString();
        memberid = in.readString();
        member_name = in.readString();
        clsUserInfo.setValues(in.createStringArray());
    }

    /**
     * Lets Bundle.getParcelable rebuild a clsUser, as the renewal screens do when they read their
     * "clsUser" argument.
     */
    public static final Creator<clsUser> CREATOR = new Creator<clsUser>() {
        @Override
        public clsUser createFromParcel(Parcel in) {
            return new clsUser(in);
        }

        @Override
        public clsUser[] newArray(int size) {
            return new clsUser[size];
        }
    };
}
