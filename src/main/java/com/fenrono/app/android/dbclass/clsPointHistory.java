/*
 * Reads one points-history row from a JSON object. Each of the four values stays the server's
 * string, with "" when its key is missing, and is exposed through a getter only.
 */
package com.fenrono.app.android.dbclass;

import org.json.JSONObject;

/**
 * One row of the member's points history (getUserPointHistory).
 */
public class clsPointHistory {
    private String until_date;
    private String points_total;
    private String action;
    private String points_changed;

    public clsPointHistory(JSONObject object) {
        until_date = object.optString("until_date", "");
        points_total = object.optString("points_total", "");
        action = object.optString("action", "");
        // points_total and points_changed are kept as text, not numbers, so callers must parse
        // them before doing any arithmetic.
        points_changed = object.optString("points_changed", "");
    }

    public String getUntil_date() {
        return until_date;
    }

    public String getPoints_total() {
        return points_total;
    }

    /** "add" or "deduct". */
    public String getAction() {
        return action;
    }

    public String getPoints_changed() {
        return points_changed;
    }
}
