package com.fenrono.app.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values kept by key between runs (e.g. "app_config", "Emoji_list", "SFCountryList").
 */
public class SimpleLocalStorage {

    private static final String PREFS_NAME = "SimpleLocalStorage";

    /**
     * The stored text, or null when nothing is stored under key.
     */
    public static String get(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).commit();
    }
}
