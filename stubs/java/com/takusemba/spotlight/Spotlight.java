// Stand-in for the Spotlight library (com.takusemba.spotlight), not served by any registry.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain overlay over the activity window: the overlay colour with the current target's
 * description. No cut-out or animation is drawn, so every tap is "outside" the target: it closes
 * the overlay when setClosedOnTouchedOutside(true), otherwise it shows the next target and closes
 * after the last one.
 */
public class Spotlight {
    private final Activity mActivity;
    private int mOverlayColor = 0xCC000000;
    private long mDuration;
    private TimeInterpolator mAnimation;
    private final List<SimpleTarget> mTargets = new ArrayList<SimpleTarget>();
    private boolean mClosedOnTouchedOutside;

    private Spotlight(Activity activity) {
        mActivity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int color) {
        mOverlayColor = color;
        return this;
    }

    public Spotlight setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        mAnimation = animation;
        return this;
    }

    public Spotlight setTargets(SimpleTarget... targets) {
        mTargets.clear();
        mTargets.addAll(Arrays.asList(targets));
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closed) {
        mClosedOnTouchedOutside = closed;
        return this;
    }

    /** Shows the overlay with the first target. Nothing happens without targets. */
    public void start() {
        if (mTargets.isEmpty() || mActivity.isFinishing()) {
            return;
        }
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        final FrameLayout overlay = new FrameLayout(mActivity);
        overlay.setBackgroundColor(mOverlayColor);
        overlay.setClickable(true);
        final TextView text = new TextView(mActivity);
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        overlay.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final int[] current = {0};
        text.setText(mTargets.get(0).getDescription());
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current[0]++;
                if (!mClosedOnTouchedOutside && current[0] < mTargets.size()) {
                    text.setText(mTargets.get(current[0]).getDescription());
                } else {
                    decor.removeView(overlay);
                }
            }
        });
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
