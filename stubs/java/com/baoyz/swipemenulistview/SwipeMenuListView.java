// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), not served by any registry.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows have a menu of buttons made by the SwipeMenuCreator. Each row shows its
 * menu at its right end, hidden until a leftward swipe on the row shows it (and hides any other);
 * a rightward swipe hides it again. Tapping a button reports the row and the button's index to
 * the OnMenuItemClickListener, and the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** @return false to close the menu after the click */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mTouchPosition = INVALID_POSITION;
    private int mOpenPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** A mostly horizontal move past the touch slop on a row is a swipe: it opens or closes that row's menu. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
                if (!mSwiping && mTouchPosition != INVALID_POSITION && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    // the rows and the list let go of the touch, so it is no tap or scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // The chosen row's menu appears at once, with no drag or animation, and the
                    // row's content narrows to make room for the buttons; the library instead
                    // slides the row with the finger and animates the menu open or shut.
                    showMenu(dx < 0 ? mTouchPosition : INVALID_POSITION);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Shows the menu of the row at position (none for INVALID_POSITION). */
    private void showMenu(int position) {
        mOpenPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                ((MenuRow) getChildAt(i)).setMenuShown(getFirstVisiblePosition() + i == position);
            }
        }
    }

    /** A row: the adapter's view, then the menu's buttons. */
    private class MenuRow extends LinearLayout {
        final View content;
        final LinearLayout buttons;
        SwipeMenu menu;
        int position;

        MenuRow(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            setOrientation(HORIZONTAL);
            addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            buttons = new LinearLayout(getContext());
            buttons.setVisibility(GONE);
            addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void setMenuShown(boolean shown) {
            if (shown && menu == null) {
                menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = menu.getMenuItem(i);
                    ImageView button = new ImageView(getContext());
                    button.setBackground(item.getBackground());
                    button.setImageDrawable(item.getIcon());
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean keepOpen = mOnMenuItemClickListener != null
                                    && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                            if (!keepOpen) {
                                showMenu(INVALID_POSITION);
                            }
                        }
                    });
                    buttons.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            buttons.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    /** Hands on the adapter's rows, each in a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = mAdapter.getView(position, row != null ? row.content : null, parent);
            if (row == null || row.content != content) {
                row = new MenuRow(content);
            }
            row.position = position;
            row.setMenuShown(position == mOpenPosition);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
