package com.fenrono.app.android;

import com.fenrono.app.android.view.LeftMenuView;

/**
 * Implemented by the activities that host the left sliding menu, so their fragments and views can
 * reach it.
 */
public interface IFActivty {
    LeftMenuView getLeftMenuView();
}
