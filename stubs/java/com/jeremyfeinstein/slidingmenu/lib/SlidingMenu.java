// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), not served by any registry.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A side menu over an activity. attachToActivity moves the activity's content (or its whole
 * window content) into this layout and puts this layout in its place. The menu view is kept as a
 * child, hidden until showMenu; while it shows, the rest of the screen is dimmed and a tap there
 * (or showContent) hides it again. Depending on the touch mode, a sideways swipe on the content
 * opens the menu (never when the swipe starts on an ignored view).
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mAbove;
    private final LinearLayout mBehind;
    private final FrameLayout mMenuFrame;
    private final View mShadow;
    private final View mScrim;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShadowWidth;
    private float mFadeDegree;
    private boolean mMenuShowing;
    private final List<View> mIgnoredViews = new ArrayList<View>();

    private final int mTouchSlop;
    private final int mMarginWidth;
    private float mDownX, mDownY;
    private boolean mSwipeCandidate;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);

        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBehind = new LinearLayout(context);
        mBehind.setOrientation(LinearLayout.HORIZONTAL);
        mMenuFrame = new FrameLayout(context);
        mMenuFrame.setClickable(true);   // taps on the menu's empty parts do not close it
        mShadow = new View(context);
        mScrim = new View(context);
        mScrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent(true);
            }
        });
        arrangeBehind();
        mBehind.setVisibility(GONE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** LEFT or RIGHT: the side the menu comes from. */
    public void setMode(int mode) {
        // Only LEFT and RIGHT are accepted here, so any other value throws; the library also has a
        // LEFT_RIGHT mode with a menu on each side, which this stub lacks.
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
        }
        mMode = mode;
        arrangeBehind();
    }

    public int getMode() {
        return mMode;
    }

    /** TOUCHMODE_MARGIN (swipe from the edge), TOUCHMODE_FULLSCREEN (anywhere) or TOUCHMODE_NONE. */
    public void setTouchModeAbove(int touchMode) {
        if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE) {
            throw new IllegalStateException("TouchMode must be set to either TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
        }
        mTouchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return mTouchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        arrangeBehind();
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    /** How much of the content stays visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How strongly the content is dimmed while the menu shows, 0..1. */
    public void setFadeDegree(float degree) {
        if (degree < 0f || degree > 1f) {
            throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
        }
        mFadeDegree = degree;
        // Here the fade dims the content beside the open menu through a fixed scrim colour; the
        // library instead fades the menu itself as it slides in.
        mScrim.setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
    }

    /** The menu's content view. */
    public void setMenu(View menu) {
        ViewParent parent = menu.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(menu);
        }
        mMenuFrame.removeAllViews();
        mMenuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return mMenuFrame.getChildCount() > 0 ? mMenuFrame.getChildAt(0) : null;
    }

    /** The activity's views, now held by this menu. */
    public View getContent() {
        return mAbove.getChildCount() > 0 ? mAbove.getChildAt(0) : null;
    }

    /**
     * Puts this menu into the activity: SLIDING_CONTENT takes the views under android.R.id.content,
     * SLIDING_WINDOW the whole window content (including the action bar).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_WINDOW && slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be either SLIDING_WINDOW or SLIDING_CONTENT");
        }
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        ViewGroup host;
        if (slideStyle == SLIDING_CONTENT) {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        } else {
            host = (ViewGroup) activity.getWindow().getDecorView();
        }
        List<View> children = new ArrayList<View>();
        for (int i = 0; i < host.getChildCount(); i++) {
            children.add(host.getChildAt(i));
        }
        for (View child : children) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            host.removeView(child);
            mAbove.addView(child, lp != null ? new LayoutParams(lp.width, lp.height)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        showMenu(true);
    }

    /**
     * The animate flag is ignored, and the menu is laid over the content at once; the library
     * moves the content aside to reveal the menu and animates when asked.
     */
    public void showMenu(boolean animate) {
        mMenuShowing = true;
        mBehind.setVisibility(VISIBLE);
        mBehind.bringToFront();
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        mBehind.setVisibility(GONE);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent(true);
        } else {
            showMenu(true);
        }
    }

    /** A swipe that starts on this view does not open the menu (e.g. a pager). */
    public void addIgnoredView(View v) {
        if (v != null && !mIgnoredViews.contains(v)) {
            mIgnoredViews.add(v);
        }
    }

    public void removeIgnoredView(View v) {
        mIgnoredViews.remove(v);
    }

    public void clearIgnoredViews() {
        mIgnoredViews.clear();
    }

    private void arrangeBehind() {
        mBehind.removeAllViews();
        LinearLayout.LayoutParams menuLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams shadowLp = new LinearLayout.LayoutParams(mShadowWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams scrimLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        if (mMode == LEFT) {
            mBehind.addView(mMenuFrame, menuLp);
            mBehind.addView(mShadow, shadowLp);
            mBehind.addView(mScrim, scrimLp);
        } else {
            mBehind.addView(mScrim, scrimLp);
            mBehind.addView(mShadow, shadowLp);
            mBehind.addView(mMenuFrame, menuLp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int menuWidth = width - mBehindOffset - mShadowWidth;
        if (menuWidth <= 0) {
            menuWidth = width * 4 / 5;
        }
        ViewGroup.LayoutParams lp = mMenuFrame.getLayoutParams();
        if (lp != null && lp.width != menuWidth) {
            lp.width = menuWidth;
            mMenuFrame.setLayoutParams(lp);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenuShowing || mTouchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwipeCandidate = startsSwipe(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mSwipeCandidate) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                boolean towardsOpen = mMode == LEFT ? dx > 0 : dx < 0;
                // Once the move passes twice the slop, the menu opens fully at once; the library
                // instead drags the menu with the finger. No swipe closes the open menu here,
                // because interception stops while it shows.
                if (towardsOpen && Math.abs(dx) > mTouchSlop * 2 && Math.abs(dx) > 2 * Math.abs(dy)) {
                    mSwipeCandidate = false;
                    showMenu(true);
                    return true;
                }
                return false;
            default:
                mSwipeCandidate = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach here only after a swipe opened the menu; the rest of the gesture is used up.
        return mMenuShowing || super.onTouchEvent(event);
    }

    private boolean startsSwipe(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (mTouchModeAbove == TOUCHMODE_MARGIN) {
            boolean inMargin = mMode == LEFT ? x <= mMarginWidth : x >= getWidth() - mMarginWidth;
            if (!inMargin) {
                return false;
            }
        }
        int[] here = new int[2];
        getLocationOnScreen(here);
        int rawX = here[0] + x;
        int rawY = here[1] + y;
        int[] loc = new int[2];
        for (View v : mIgnoredViews) {
            if (v.getVisibility() != VISIBLE || !v.isShown()) {
                continue;
            }
            v.getLocationOnScreen(loc);
            if (rawX >= loc[0] && rawX < loc[0] + v.getWidth() && rawY >= loc[1] && rawY < loc[1] + v.getHeight()) {
                return false;
            }
        }
        return true;
    }
}
