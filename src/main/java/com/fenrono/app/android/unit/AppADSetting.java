/*
 * Stores the ad auto-close delay, in seconds, in shared preferences and caches it in a static
 * field.
 */
package com.fenrono.app.android.unit;

import android.content.Context;
import android.content.SharedPreferences;

public class AppADSetting {
    public static final String TAG = "AppADSetting";
    public static final String VAULE = "AppAD_AutoClose_Seconds";
    /**
     * A value of 0 means the field has not been loaded yet, so a stored 0 is read from preferences
     * again on every get.
     */
    private static int AppAD_AutoClose_Seconds;

    public AppADSetting() {
    }

    public static void setAppAD_AutoClose_Seconds(Context mContext,int Seconds) {
        AppAD_AutoClose_Seconds = Seconds;
        SharedPreferences prefs = mContext.getSharedPreferences("AppADSetting", Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(VAULE, Seconds);
        editor.commit();
    }

    /**
     * With nothing saved, this returns 10 and caches it; later calls return the cached value
     * without touching preferences.
     */
    public static int getAppAD_AutoClose_Seconds(Context mContext) {
        if (AppAD_AutoClose_Seconds == 0) {
            SharedPreferences prefs = mContext.getSharedPreferences("AppADSetting", Context.MODE_APPEND);
            AppAD_AutoClose_Seconds = prefs.getInt(VAULE, 10) ;
        }
        return AppAD_AutoClose_Seconds;
    }

}
