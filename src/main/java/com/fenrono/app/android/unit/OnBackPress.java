/*
 * Single-method callback for back presses, with no parameters or result.
 */
package com.fenrono.app.android.unit;

public interface OnBackPress {

    void onBackPress();
}
