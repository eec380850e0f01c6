// Stand-in for the app maker's library sanvio.libs (not served by any registry): util.DialogUtils.
package sanvio.libs.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog helpers.
 */
public class DialogUtils {

    /** Called when the OK button of an alert is pressed. */
    public interface AlertCallback {
        void sure();
    }

    /**
     * A spinner ProgressDialog with the given message, not cancelable by touching outside. It is
     * returned unshown; the caller shows and dismisses it.
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog CreateProgressDialog(Context context, int msgResId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getString(msgResId));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** Shows msg with an OK button; OK calls callback.sure() when callback is not null. */
    public static void showAlertDialog(Context context, String msg, final AlertCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.sure();
                        }
                    }
                })
                .show();
    }

    public static void showAlertDialog(Context context, int msgResId, AlertCallback callback) {
        showAlertDialog(context, context.getString(msgResId), callback);
    }
}
