package com.fenrono.app.android.unit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrono.app.android.MainActivity;
import com.fenrono.app.android.R;

/**
 * Message dialogs. Resource ids of -1 (and empty texts) leave that part out; a button with a
 * null listener just closes the dialog.
 */
public class MessageUtils {

    /**
     * Dialog built from string resources: title, message, positive and negative button.
     */
    public static void showMessageDialog(Context context, int titleId, int messageId, int positiveId, int negativeId,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
        String title = titleId != -1 ? context.getString(titleId) : null;
        String message = messageId != -1 ? context.getString(messageId) : null;
        showMessageDialog(context, title, message, positiveId, negativeId, positiveListener, negativeListener);
    }

    /**
     * Dialog with the given title and message texts and up to two buttons.
     */
    public static void showMessageDialog(Context context, String title, String message, int positiveId, int negativeId,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
        showMessageDialog(context, title, message, positiveId, negativeId, -1,
                positiveListener, negativeListener, null);
    }

    /**
     * Dialog with up to three buttons: positive, negative and neutral.
     */
    public static void showMessageDialog(Context context, String title, String message,
                                         int positiveId, int negativeId, int neutralId,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnClickListener neutralListener) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (positiveId != -1) {
            builder.setPositiveButton(positiveId, positiveListener);
        }
        if (negativeId != -1) {
            builder.setNegativeButton(negativeId, negativeListener);
        }
        if (neutralId != -1) {
            builder.setNeutralButton(neutralId, neutralListener);
        }
        builder.create().show();
    }

    /**
     * Tells the user to log in first. The login button opens the login page of MainActivity
     * (the same way as the menu's login row); cancel just closes the dialog.
     */
    public static void showLoginDialog(final Context context, String message) {
        showMessageDialog(context, null, message, R.string.str_login, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).showFragment(R.id.txt_loginin);
                        } else {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("showFragment", R.id.txt_loginin);
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    }
                }, null);
    }
}
