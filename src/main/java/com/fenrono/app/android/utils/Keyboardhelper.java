package com.fenrono.app.android.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes, judged by how much of the root view
 * the visible window area has lost at the bottom.
 */
public class Keyboardhelper {

    public interface KeyBoardListener {
        void onOpened();

        void onClosed();
    }

    private final View mRootView;
    private final KeyBoardListener mListener;
    private boolean mIsOpened = false;

    public Keyboardhelper(View rootView, KeyBoardListener listener) {
        mRootView = rootView;
        mListener = listener;
        if (mRootView != null) {
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    check();
                }
            });
        }
    }

    private void check() {
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = mRootView.getRootView().getHeight();
        if (screenHeight <= 0) {
            return;
        }
        int keyboardHeight = screenHeight - r.bottom;
        // More than 15% of the screen covered is taken as the keyboard, not a system bar.
        boolean opened = keyboardHeight > screenHeight * 0.15;
        if (opened != mIsOpened) {
            mIsOpened = opened;
            if (mListener != null) {
                if (opened) {
                    mListener.onOpened();
                } else {
                    mListener.onClosed();
                }
            }
        }
    }
}
