// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics-impl), not served by any registry.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out Trackers that record hits locally and send nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
