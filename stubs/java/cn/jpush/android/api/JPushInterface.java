// Stand-in for the JPush (Jiguang) Android SDK, not served by any registry: cn.jpush.android.api.JPushInterface.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Push client entry points. This stand-in talks to no push server: the registration id is worked
 * out from the device (ANDROID_ID) and the package name, so it is non-empty and stable, and the
 * stopped/resumed state is kept in the app's preferences.
 */
public class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final String KEY_STOPPED = "push_stopped";

    private static volatile boolean sDebug;
    private static volatile String sLastRegistrationId;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        getRegistrationID(context);
    }

    /** The device's registration id: 19 hex digits from ANDROID_ID and the package name. */
    public static String getRegistrationID(Context context) {
        String id = hex(digest(deviceKey(context) + "|" + context.getPackageName() + "|reg")).substring(0, 19);
        sLastRegistrationId = id;
        return id;
    }

    /** The last registration id handed out in this process, or null before the first. */
    public static String lastRegistrationID() {
        return sLastRegistrationId;
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** Activity statistics hook; nothing to record without a push server. */
    public static void onResume(Context context) {
    }

    /** Activity statistics hook; nothing to record without a push server. */
    public static void onPause(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** ANDROID_ID, or "" when the system has none. */
    static String deviceKey(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** 64 hex digits from ANDROID_ID and the package name (used by JCoreInterface.getDeviceId). */
    public static String deviceHash(Context context) {
        return hex(digest(deviceKey(context) + "|" + context.getPackageName() + "|device"));
    }
}
