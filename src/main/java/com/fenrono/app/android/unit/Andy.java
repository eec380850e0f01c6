/*
 * Holds fixed static identifiers and names for one member, plus a JSON detail object that starts
 * out null.
 */
package com.fenrono.app.android.unit;

import org.json.JSONObject;

public class Andy {
    public static JSONObject mDetail = null;
    public static String member_id = "ANDY";
    public static String userid = "575";
    public static String member_name_en = "ANDY";
    public static String member_name_ch = "華仔";
    public static String profile_path = "";
    public static String uid = "16240";
}
