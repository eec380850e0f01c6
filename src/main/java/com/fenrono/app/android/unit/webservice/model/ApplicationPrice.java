package com.fenrono.app.android.unit.webservice.model;

import org.json.JSONObject;

/**
 * Fees of one application year, as answered by register.php?at=get_price and inside the
 * application form data of GetAppData ("application_prices"). JSON keys are the field names.
 */
public class ApplicationPrice {
    public int year;
    /** Last day (yyyy-MM-dd) of the membership bought for this year. */
    public String appEndDate;

    /** HKD fees of a one- and a five-year membership. */
    public String oneYearFee;
    public String fiveYearFee;
    /** USD fees; null when USD is not offered. */
    public String oneYearFeeUsd;
    public String fiveYearFeeUsd;
    /** Registered-mail fees, one- and five-year, HKD and USD. */
    public String oneGuahaoHkd;
    public String fiveGuahaoHkd;
    public String oneGuahaoUsd;
    public String fiveGuahaoUsd;
    /** Rules page of this application year. */
    public String ruleUrl;

    public ApplicationPrice(JSONObject object) {
        year = object.optInt("year");
        appEndDate = opt(object, "appEndDate");
        oneYearFee = opt(object, "oneYearFee");
        fiveYearFee = opt(object, "fiveYearFee");
        oneYearFeeUsd = opt(object, "oneYearFeeUsd");
        fiveYearFeeUsd = opt(object, "fiveYearFeeUsd");
        oneGuahaoHkd = opt(object, "oneGuahaoHkd");
        fiveGuahaoHkd = opt(object, "fiveGuahaoHkd");
        oneGuahaoUsd = opt(object, "oneGuahaoUsd");
        fiveGuahaoUsd = opt(object, "fiveGuahaoUsd");
        ruleUrl = opt(object, "ruleUrl");
    }

    private static String opt(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }
}
