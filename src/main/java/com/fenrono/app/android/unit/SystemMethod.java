package com.fenrono.app.android.unit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;

/**
 * Small helpers shared by the screens: open a page in the browser, hide the keyboard, fragment
 * animations and the "no network" toast.
 */
public class SystemMethod {

    /**
     * Opens url with whatever app handles ACTION_VIEW, normally the browser. Does nothing when
     * no app can open it.
     */
    public static void openWebsite(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.d(e.getMessage());
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view, if there is one.
     */
    public static void hideSoftInput(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Animation for a fragment that opens on top: it slides in from the right.
     */
    public static void setFragmentAnim(FragmentTransaction ft) {
        setFragmentAnim(ft, 1);
    }

    /**
     * type 0 leaves the transaction without animation (used when going back); any other type
     * slides the new fragment in.
     */
    public static void setFragmentAnim(FragmentTransaction ft, int type) {
        if (ft == null) {
            return;
        }
        if (type == 0) {
            ft.setCustomAnimations(0, 0);
        } else {
            ft.setCustomAnimations(R.anim.awc_slide_left_enter, R.anim.awc_slide_left_exit);
        }
    }

    public static void showNoNetwordToast(Context context) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, R.string.str_no_network, Toast.LENGTH_SHORT).show();
    }
}
