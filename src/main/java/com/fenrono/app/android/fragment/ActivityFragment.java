/*
 * A standalone fragment, not based on AWCFragment, that inflates a layout and wires its menu image
 * to open or close the host's side menu. The host must be a MainActivity, because onCreateView
 * casts to it to reach the left menu.
 */
package com.fenrono.app.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.MainActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.view.LeftMenuView;

public class ActivityFragment extends Fragment {

    private ImageView img_menu;
    private LeftMenuView mLeftMenuView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mBaseView = inflater.inflate(R.layout.annunciateitem, container, false);
        img_menu = (ImageView) mBaseView.findViewById(R.id.img_menu);
        img_menu.setOnClickListener(menuClickListener);
        mLeftMenuView = ((MainActivity) getActivity()).getLeftMenuView();

        return mBaseView;
    }

    /**
     * If the menu is showing, it slides back to the content; otherwise the menu slides open. Both
     * moves are animated.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mLeftMenuView.menu.isMenuShowing()) {
                mLeftMenuView.menu.showContent(true);
            } else {
                mLeftMenuView.menu.showMenu(true);
            }

        }
    };
}
