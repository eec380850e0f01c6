package com.fenrono.app.android.unit;

import android.util.Log;

/**
 * Debug log of the app. Messages may be null (they are logged as "null"), since callers pass
 * things like e.getMessage() straight in.
 */
public class AppLog {
    private static final String TAG = "AWC";
    /**
     * Longest piece dd writes per line; logcat cuts longer lines.
     */
    private static final int MAX_LINE = 4000;

    public static boolean isDebug = true;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * Logs a long message in pieces of at most MAX_LINE characters, so nothing is cut off.
     */
    public static void dd(String msg) {
        if (!isDebug) {
            return;
        }
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += MAX_LINE) {
            Log.d(TAG, text.substring(start, Math.min(text.length(), start + MAX_LINE)));
        }
        if (text.length() == 0) {
            Log.d(TAG, text);
        }
    }
}
