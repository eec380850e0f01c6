package com.fenrono.app.android.utils;

import android.webkit.CookieManager;

/**
 * Cookie helpers for the WebViews.
 */
public class CookiesHepler {

    /**
     * Writes the WebView cookies kept in memory to storage, so they survive a restart.
     */
    public static void flushCookies() {
        CookieManager.getInstance().flush();
    }
}
