// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics-impl), not served by any registry.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the screen name and the last hit sent; sends nothing.
 */
public class Tracker {
    private final String mTrackingId;
    private volatile String mScreenName;
    private volatile Map<String, String> mLastHit;
    private volatile int mHitCount;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** Records the hit, with the tracker's screen name ("&cd") and tracking id ("&tid") added. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>();
        if (params != null) {
            hit.putAll(params);
        }
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        if (mTrackingId != null) {
            hit.put("&tid", mTrackingId);
        }
        mLastHit = hit;
        mHitCount++;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public Map<String, String> getLastHit() {
        return mLastHit;
    }

    public int getHitCount() {
        return mHitCount;
    }
}
