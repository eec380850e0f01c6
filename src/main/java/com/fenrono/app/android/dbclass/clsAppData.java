/*
 * Parses the application-form reply into a list of per-year prices and many parallel label and
 * code arrays, and fails if no year is present. The fee getters take a year index that price
 * resolves, mapping any negative value to the last entry. Parcelling writes only the original JSON
 * text and the region, and CREATOR rebuilds the object by parsing that text again, so every
 * derived field is recomputed rather than copied.
 */
package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrono.app.android.unit.webservice.model.ApplicationPrice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of the membership application form (GetAppData) for one language and region: the fees
 * of each application year and the label/code lists of the pickers. A year index is 0 or 1 (first
 * or second application year offered); -1 means the latest year.
 */
public class clsAppData implements Parcelable {
    /** The "d" object as received; it is what gets parcelled. */
    private final String source;
    private final String region;

    /**
     * Filled once by the constructor in the order of the JSON array.
     */
    private final List<ApplicationPrice> applicationPrices = new ArrayList<ApplicationPrice>();
    /**
     * The picker arrays come in label/code pairs that share an index, such as country[i] with
     * cc[i]; an absent key gives an empty array.
     */
    private final String[] country, cc, hk_city, hk_short, cn_city, cn_short, nation, na_short,
            ed_level, ed_short, career, ca_short, cn_post, cn_post_id, hk_post, us_post, unavail,
            uniform_size;
    private final String hk_title, na_title, ed_title, ca_title, ct_title;

    public clsAppData(JSONObject object, String region) throws JSONException {
        this.source = object.toString();
        this.region = region;

        // getJSONObject throws if an entry is not an object, which aborts the whole parse.
        JSONArray prices = object.optJSONArray("application_prices");
        if (prices != null) {
            for (int i = 0; i < prices.length(); i++) {
                applicationPrices.add(new ApplicationPrice(prices.getJSONObject(i)));
            }
        }
        // With no year, price(-1) would ask an empty list for index -1 and throw, so the
        // constructor rejects such data up front; on the parcel path CREATOR turns this into an
        // IllegalStateException.
        if (applicationPrices.isEmpty()) {
            throw new JSONException("no application year");
        }

        country = list(object, "country");
        cc = list(object, "cc");
        hk_city = list(object, "hk_city");
        hk_short = list(object, "hk_short");
        cn_city = list(object, "cn_city");
        cn_short = list(object, "cn_short");
        nation = list(object, "nation");
        na_short = list(object, "na_short");
        ed_level = list(object, "ed_level");
        ed_short = list(object, "ed_short");
        career = list(object, "career");
        ca_short = list(object, "ca_short");
        cn_post = list(object, "cn_post");
        cn_post_id = list(object, "cn_post_id");
        hk_post = list(object, "hk_post");
        us_post = list(object, "us_post");
        unavail = list(object, "unavail");
        uniform_size = list(object, "uniform_size");

        hk_title = object.optString("hk_title", "");
        na_title = object.optString("na_title", "");
        ed_title = object.optString("ed_title", "");
        ca_title = object.optString("ca_title", "");
        ct_title = object.optString("ct_title", "");
    }

    /**
     * Converts one JSON array to strings with optString, so numbers become their text and the
     * result has the same length as the array.
     */
    private static String[] list(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    private ApplicationPrice price(int index) {
        // Any negative index selects the last year, so with two years -1 becomes 1; a non-negative
        // index past the end throws IndexOutOfBoundsException.
        return applicationPrices.get(index < 0 ? getLatestApplicationYearIndex() : index);
    }

    /** The application years offered, oldest first (never empty). */
    public List<ApplicationPrice> getApplicationPrices() {
        // The live list is returned, so a change made by a caller would shift the year indexes
        // that the fee getters use.
        return applicationPrices;
    }

    public int getLatestApplicationYearIndex() {
        return applicationPrices.size() - 1;
    }

    public String getYear(int index) {
        return String.valueOf(price(index).year);
    }

    public String getOneYearFee(int index) {
        return price(index).oneYearFee;
    }

    public String getFiveYearfee(int index) {
        return price(index).fiveYearFee;
    }

    /** null when USD payment is not offered. */
    public String getOneYearFeeUsd(int index) {
        return price(index).oneYearFeeUsd;
    }

    public String getFiveYearfeeUsd(int index) {
        return price(index).fiveYearFeeUsd;
    }

    public String getOneguahao_hkd(int index) {
        return price(index).oneGuahaoHkd;
    }

    public String getFiveguahao_hkd(int index) {
        return price(index).fiveGuahaoHkd;
    }

    public String getOneguahao_usd(int index) {
        return price(index).oneGuahaoUsd;
    }

    public String getFiveguahao_usd(int index) {
        return price(index).fiveGuahaoUsd;
    }

    public String getRule_url(int index) {
        return price(index).ruleUrl;
    }

    /** Places of residence (labels) and their codes. */
    public String[] getCountry() { return country; }
    public String[] getCC() { return cc; }
    /** Hong Kong districts and their codes. */
    public String[] getHk_city() { return hk_city; }
    public String[] getHK_short() { return hk_short; }
    /** Mainland provinces and their codes. */
    public String[] getCn_city() { return cn_city; }
    public String[] getCn_short() { return cn_short; }
    public String[] getNation() { return nation; }
    public String[] getNa_short() { return na_short; }
    public String[] getEd_level() { return ed_level; }
    public String[] getED_short() { return ed_short; }
    public String[] getCareer() { return career; }
    public String[] getCa_short() { return ca_short; }
    /** Couriers, their codes and their fees to Hong Kong and in USD. */
    public String[] getCn_post() { return cn_post; }
    public String[] getCn_postID() { return cn_post_id; }
    public String[] getHKpost() { return hk_post; }
    public String[] getUSpost() { return us_post; }
    /** Size codes ("0".."7") that are sold out, ascending. */
    public String[] getUnavail() { return unavail; }
    public String[] getUniform_size() { return uniform_size; }

    /** Placeholder texts of the pickers. */
    public String getHKtitle() { return hk_title; }
    public String getNAtitle() { return na_title; }
    public String getEDtitle() { return ed_title; }
    public String getCAtitle() { return ca_title; }
    public String getCTtitle() { return ct_title; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the raw JSON and the region go into the parcel; all lists and titles are rebuilt
        // from them when the parcel is read.
        dest.writeString(source);
        dest.writeString(region);
    }

    public static final Creator<clsAppData> CREATOR = new Creator<clsAppData>() {
        @Override
        public clsAppData createFromParcel(Parcel in) {
            try {
                // Java evaluates the arguments left to right, so the first readString gets source
                // and the second gets region, matching the write order.
                return new clsAppData(new JSONObject(in.readString()), in.readString());
            } catch (JSONException e) {
                // createFromParcel cannot throw a checked exception, so the JSONException is
                // wrapped in an unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public clsAppData[] newArray(int size) {
            return new clsAppData[size];
        }
    };
}
