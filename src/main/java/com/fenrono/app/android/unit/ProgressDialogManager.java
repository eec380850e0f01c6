/*
 * Shares one loading dialog through a lazily built singleton and a retain count. showSingleDialog
 * builds and shows the dialog only when none exists, and dismissSingleDialog hides it only once
 * the count falls to zero.
 */
package com.fenrono.app.android.unit;

import android.app.Dialog;
import android.content.Context;

import com.fenrono.app.android.R;

import sanvio.libs.util.DialogUtils;

public class ProgressDialogManager {
    static ProgressDialogManager instance = null;
    protected Dialog singleDialog;
    /**
     * Raised only when a new dialog is built and lowered on every dismiss call. For example, show
     * sets it to 1, a second show returns false without changing it, and dismiss brings it to 0
     * and closes the dialog.
     */
    private int retainCount = 0;
    public static ProgressDialogManager Instance() {
        if(instance == null)
            instance = new ProgressDialogManager();
        return instance;
    }

    public Dialog createSingleDialog(Context context) {
        if(singleDialog != null)
            return singleDialog;

        increaseRetainCount();
        AppLog.d("Create Single Dialog");
        singleDialog = DialogUtils.CreateProgressDialog(context, R.string.loading);
        return  singleDialog;
    }

    public boolean showSingleDialog(Context context) {
        if(singleDialog != null)
            return false;

        createSingleDialog(context);
        singleDialog.show();
        return true;
    }

    public void dismissSingleDialog() {
        decreaseRetainCount();
        if(retainCount > 0)
            return;
        if(singleDialog != null) {
            singleDialog.dismiss();
            singleDialog = null;
        }
    }
    private synchronized void increaseRetainCount() {
        retainCount++;
    }
    private synchronized void decreaseRetainCount() {
        retainCount--;
    }
}
