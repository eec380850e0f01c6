// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), not served by any registry.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose rows have a menu of buttons (made by the SwipeMenuCreator). The swipe gesture
 * is left out: clickMenuItem builds a row's menu and reports a button press to the listener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** @return false to close the menu after the click */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Presses button index of row position's menu.
     *
     * @return the listener's answer, or false when there is no listener or no such button
     */
    public boolean clickMenuItem(int position, int index) {
        SwipeMenu menu = new SwipeMenu(getContext());
        if (mMenuCreator != null) {
            mMenuCreator.create(menu);
        }
        if (mOnMenuItemClickListener == null || index < 0 || index >= menu.getMenuItems().size()) {
            return false;
        }
        return mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
    }
}
