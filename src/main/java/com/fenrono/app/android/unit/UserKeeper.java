/*
 * Keeps the signed-in user's identity in static fields and persists the whole user object as Gson
 * JSON, the password and a cookie list in the "USER_INFO" shared preferences. The save methods
 * fill both the statics and the preferences. The getters return the static value and, when it is
 * empty, refill the statics from the stored JSON through getClsUser. clearUserLogout wipes that
 * preferences file and resets the identity statics. Lists are stored as a size entry plus one
 * entry per index, so saveArray and loadArray must use the same key.
 */
package com.fenrono.app.android.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fenrono.app.android.dbclass.clsUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class UserKeeper {

    private static String PREFERENCES_NAME = "USER_INFO";
    private static String CUR_USER_INFO = "CUR_USER_INFO";
    private static String CUR_USER_PWD = "CUR_USER_PWD";
    private static String CUR_USER_COOKIE = "CUR_USER_COOKIE";

    public static String mLoginID = "";
    private static String mMemberName = "";
    private static String mUID = "";
    private static String email = "";
    private static String pwd = "";
    private static List<String> mCookies = new ArrayList<>();

    private static Gson gson = new GsonBuilder().create();

    public static void saveUserInfo(Context context, clsUser userObj) {
        mUID = userObj.getUserid();
        mLoginID = userObj.getClsUserInfo().getMember_id();
        email = userObj.getClsUserInfo().getEmail();

        // Language values 0 and 1 select the _ch member name; any other value selects the _en
        // name.
        if (LanguageSetting.mCurLanguage != 0 && LanguageSetting.mCurLanguage != 1) {
            mMemberName = userObj.getClsUserInfo().getMember_name_en();
        } else {
            mMemberName = userObj.getClsUserInfo().getMember_name_ch();
        }

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        sp.edit().putString(CUR_USER_INFO, gson.toJson(userObj)).commit();
    }

    /**
     * The given name is used both as the preferences file name and as the key, so the flag lives
     * in its own file and is not removed by clearUserLogout.
     */
    public static void setSpotLight(Context context, String homepageShowSpotLight, boolean be) {
        SharedPreferences spotlight = context.getSharedPreferences(homepageShowSpotLight, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spotlight.edit();
        editor.putBoolean(homepageShowSpotLight, be);
        editor.commit();
    }

    /**
     * Does the same as the two-argument save, and also sets the "isShowSpotLight" flag to true
     * first and caches and stores the password.
     */
    public static void saveUserInfo(Context context, clsUser userObj, String pwd) {
        setSpotLight(context, "isShowSpotLight", true);
        mUID = userObj.getUserid();
        mLoginID = userObj.getClsUserInfo().getMember_id();
        email = userObj.getClsUserInfo().getEmail();
        UserKeeper.pwd = pwd;

        if (LanguageSetting.mCurLanguage != 0 &&
                LanguageSetting.mCurLanguage != 1) {
            mMemberName = userObj.getClsUserInfo().getMember_name_en();
        } else {
            mMemberName = userObj.getClsUserInfo().getMember_name_ch();
        }

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        sp.edit().putString(CUR_USER_INFO, gson.toJson(userObj)).commit();
        // The password goes in the same "USER_INFO" file under its own key, in a second edit that
        // is committed separately.
        sp.edit().putString(CUR_USER_PWD, pwd).commit();
    }

    /**
     * The static keeps the caller's list reference, while the preferences get a per-index copy
     * through saveArray.
     */
    public static void saveUserCookie(Context context, List<String> cookies) {
        mCookies = cookies;
        saveArray(context, CUR_USER_COOKIE, cookies);
    }

    public static List<String> getUserCookie(Context context) {
        mCookies = loadArray(context, CUR_USER_COOKIE);
        return mCookies;
    }

    public static void clearUserLogout(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // All user keys share this one file, so clearing it removes the user JSON, the password
        // and the cookie entries together.
        sp.edit().clear().commit();
        mLoginID = "";
        mMemberName = "";
        mUID = "";
        email = "";
        pwd = "";
    }

    public static String getLoginID(Context context) {
        // An empty cache triggers a reload from preferences. If nothing is stored, getClsUser
        // resets mLoginID to "", so the result is "".
        if (TextUtils.isEmpty(mLoginID)) getClsUser(context);
        String loginID = mLoginID;
        // This guards against a stored user JSON whose member id deserialized as null.
        if (loginID == null) loginID = "";
        return loginID;
    }

    public static String getLoginPwd(Context context) {
        // The password is read from preferences only when the cache is empty; if it was never
        // saved, the result is "".
        if (TextUtils.isEmpty(pwd)) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            pwd = sp.getString(CUR_USER_PWD, "");
        }

        String pwdL = pwd;
        if (pwdL == null) pwdL = "";
        return pwdL;
    }

    public static String getMemberName(Context context) {
        if (TextUtils.isEmpty(mMemberName)) getClsUser(context);
        return mMemberName;
    }

    public static String getUID(Context context) {
        if (TextUtils.isEmpty(mUID)) getClsUser(context);
        return mUID;
    }

    public static String getEmail(Context context) {
        if (TextUtils.isEmpty(email)) getClsUser(context);
        return email;
    }

    public static clsUser getClsUser(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            String userInfo = sp.getString(CUR_USER_INFO, "");
            // A missing or empty JSON string is thrown here on purpose, so that "nothing stored"
            // and any parse or null-field failure all take the same catch path.
            if (userInfo == null || userInfo.length() == 0) throw new Exception();

            clsUser userObj = gson.fromJson(userInfo, clsUser.class);
            mUID = userObj.getUserid();
            mLoginID = userObj.getClsUserInfo().getMember_id();
            email = userObj.getClsUserInfo().getEmail();

            if (LanguageSetting.mCurLanguage != 0 &&
                    LanguageSetting.mCurLanguage != 1) {
                mMemberName = userObj.getClsUserInfo().getMember_name_en();
            } else {
                mMemberName = userObj.getClsUserInfo().getMember_name_ch();
            }
            return userObj;
        } catch (Exception e) {
            // On failure, the identity statics are reset and null is returned, which IsLogined
            // treats as logged out.
            mUID = "";
            mLoginID = "";
            mMemberName = "";
            return null;
        }
    }

    /**
     * check if user logined
     *
     * @return true if logined, else not
     */
    public static boolean IsLogined(Context context) {

        Log.d("TEST", "IsLogined: " + getLoginID(context));
        // Both a stored user object and a non-empty login id are needed. Each call deserializes
        // the stored JSON again.
        return getClsUser(context) != null && getLoginID(context).length() > 0;
    }

    public static final int NOT_LOGINED = -1;
    public static final int MEMBER_LOGINED = 1;
    public static final int NON_MEMBER_LOGINED = 2;

    public static int GetLoginStatus(Context context) {
        if (IsLogined(context)) {
            Log.d("TEST", "getUserGroupID: " + getClsUser(context).getUserGroupID());
            // Only the exact group id string "14" maps to NON_MEMBER_LOGINED; any other value,
            // including null, maps to MEMBER_LOGINED.
            if ("14".equals(getClsUser(context).getUserGroupID()))
                return NON_MEMBER_LOGINED;
            else
                return MEMBER_LOGINED;
        } else {
            return NOT_LOGINED;
        }
    }

    /**
     * check if current user is the andy lau account (user id 575)
     *
     * @return true if andylau, else is NOT
     */
    public static boolean IsAndyLau(Context context) {
        // The check is a string comparison on the stored user id, so "575" matches but "0575" does
        // not.
        if (IsLogined(context) && "575".equals(getClsUser(context).getUserid())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * save list string to preference
     *
     * @param key  preference key prefix
     * @param list values to save
     * @return true if the values were committed
     */
    public static boolean saveArray(Context context, String key, List<String> list) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // For example, key CUR_USER_COOKIE with two cookies writes CUR_USER_COOKIE_size=2,
        // CUR_USER_COOKIE_0 and CUR_USER_COOKIE_1. A shorter later list leaves the higher indexes
        // stored, but loadArray reads only up to the saved size.
        editor.putInt(key + "_size", list.size());
        for (int i = 0; i < list.size(); i++) {
            editor.remove(key + "_" + i);
            editor.putString(key + "_" + i, list.get(i));
        }

        return editor.commit();
    }

    public static List<String> loadArray(Context context, String name) {
        List<String> array = new ArrayList<String>();
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // The size defaults to 0, so an unsaved key gives an empty list. An index missing below
        // that size adds a null element.
        int size = sp.getInt(name + "_size", 0);
        for (int i = 0; i < size; i++) {
            array.add(sp.getString(name + "_" + i, null));
        }
        return array;
    }
}
