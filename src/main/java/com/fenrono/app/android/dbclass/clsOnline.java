package com.fenrono.app.android.dbclass;

import org.json.JSONObject;

/**
 * One online application or renewal of the member ("reg_history" of getUserOnlineRenewHistory).
 */
public class clsOnline {
    private String app_date;
    private String app__year_from;
    private String app_status;

    public clsOnline(JSONObject object) {
        app_date = object.optString("app_date", "");
        app__year_from = object.optString("app__year_from", "");
        app_status = object.optString("app_status", "");
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getApp_date() {
        return app_date;
    }

    /** First membership year the application is for. */
    public String getApp__year_from() {
        return app__year_from;
    }

    public String getApp_status() {
        return app_status;
    }
}
