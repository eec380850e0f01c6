/*
 * Keeps one integer counter per choice key in shared preferences, using the key as both the file
 * name and the entry name; set writes it with a synchronous commit.
 */
package com.fenrono.app.android.unit;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationSetting {
    public final String TAG = "NotificationSetting";

    public static final String BLOG = "BLOG";
    public static final String NEWS = "NEWS";
    public static final String SHOP = "SHOP";

    public NotificationSetting() {
    }

    public static void set(Context context, String idChoice, int value) {
        String choice = idChoice;
        SharedPreferences prefs = context.getSharedPreferences(choice, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(choice, value);
        editor.commit();
    }

    /**
     * Returns 0 for a key that was never set.
     */
    public static int get(Context context, String idChoice) {
        SharedPreferences prefs = context.getSharedPreferences(idChoice, Context.MODE_PRIVATE);
        return prefs.getInt(idChoice, 0);
    }

    /**
     * Reads the counter, then writes it back one higher: a stored 2 becomes 3, and an unset key
     * becomes 1.
     */
    public static void add(Context context, String idChoice) {
        set(context, idChoice, get(context, idChoice) + 1);
    }

}
