package com.fenrono.app.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenrono.app.android.AwcApp;

/**
 * App-wide helpers that need no screen.
 */
public class CommonUtils {

    /**
     * versionName of the installed app (sent as the App-Version header), or "" before the
     * application has started.
     */
    public static String getAppVersionName() {
        AwcApp app = AwcApp.getInstance();
        if (app == null) {
            return "";
        }
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Registers receiver with the export flags (e.g. Context.RECEIVER_NOT_EXPORTED) where the
     * system requires them (Android 13 and later), and without them below.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, flags);
        } else {
            return context.registerReceiver(receiver, filter);
        }
    }
}
