// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), not served by any registry.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Records analytics calls locally and sends nothing. One instance per process.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private volatile String mCurrentScreen;
    private volatile String mCurrentScreenClass;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Records the screen name (and class override, or the activity's class when null). */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mCurrentScreen = screenName;
        mCurrentScreenClass = screenClassOverride != null ? screenClassOverride
                : (activity != null ? activity.getClass().getSimpleName() : null);
    }

    /** The last screen name given to setCurrentScreen. */
    public String getCurrentScreen() {
        return mCurrentScreen;
    }

    public String getCurrentScreenClass() {
        return mCurrentScreenClass;
    }
}
