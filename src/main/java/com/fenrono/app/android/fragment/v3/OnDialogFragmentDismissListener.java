/*
 * Callback through which a dialog passes a command string back to its host activity.
 */
package com.fenrono.app.android.fragment.v3;

public interface OnDialogFragmentDismissListener {
    void onFinish(String cmd);
}
