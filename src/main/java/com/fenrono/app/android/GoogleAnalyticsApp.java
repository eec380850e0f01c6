package com.fenrono.app.android;

/**
 * Google Analytics settings of the app.
 */
public class GoogleAnalyticsApp {

    /**
     * Tracking id given to GoogleAnalytics.newTracker. A placeholder: no real property is set up.
     */
    private static final String PROPERTY_ID = "UA-00000000-1";

    public static String getPropertyId() {
        return PROPERTY_ID;
    }
}
