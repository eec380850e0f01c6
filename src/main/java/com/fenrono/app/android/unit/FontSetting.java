/*
 * Holds one app-wide font size, a mutable static starting at 14.
 */
package com.fenrono.app.android.unit;

public class FontSetting {
    public final String TAG = "FontSetting";

    public FontSetting() {
    }

    public static int FontSize = 14;
}
