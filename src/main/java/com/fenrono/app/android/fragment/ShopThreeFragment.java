/*
 * Shows the shopping cart through a ShopCartView under a title bar with menu and home icons. The
 * cart loads once when the view is created and reloads on resume or unhide only while the shared
 * DataManager.refreshShoppingCart flag is set. The flag is cleared before each load, so one raise
 * of the flag causes one reload. The menu icon toggles the host activity's left slide menu and the
 * home icon starts MainActivity; both taps do nothing while the soft keyboard is taking text
 * input.
 */
package com.fenrono.app.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.IFActivty;
import com.fenrono.app.android.MainActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.view.LeftMenuView;
import com.fenrono.app.android.view.ShopCartView;

public class ShopThreeFragment extends Fragment
{
    private View view;

    private LeftMenuView mLeftMenuView;
    private ShopCartView cartView;

    private ImageView img_menu;
    private ImageView img_home;
    private TextView txttitle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)

    {

        view = inflater.inflate(R.layout.fragment_shopthree, container, false);

        // The host activity must implement IFActivty, or this cast throws ClassCastException.
        mLeftMenuView = ((IFActivty) getActivity()).getLeftMenuView();

        // The flag is cleared because cartView.show() below already loads current data; left set,
        // the onResume that follows creation would load the cart a second time.
        DataManager.refreshShoppingCart = false;
        cartView = (ShopCartView) view.findViewById(R.id.shopCartView);
        cartView.setFragment(this);
        cartView.show();
        findViews();
        setUpViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the flag set elsewhere in the app, so the cart reloads only after a change has
        // been signalled.
        if (DataManager.refreshShoppingCart && cartView != null) {
            DataManager.refreshShoppingCart = false;
            cartView.show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && DataManager.refreshShoppingCart && cartView != null) {
            DataManager.refreshShoppingCart = false;
            cartView.show();
        }
    }

    /**
     * Needs the inflated view field, so it must run after the inflate in onCreateView; setUpViews
     * in turn relies on the views found here.
     */
    public void findViews() {
        txttitle = (TextView) view.findViewById(R.id.txt_title);
        img_menu=(ImageView) view.findViewById(R.id.img_menu);
        img_home=(ImageView) view.findViewById(R.id.img_home);
    }

    public void setUpViews() {
        txttitle.setText(getResources().getString(R.string.str_shopbasket));
        MyClickListener mClickListener = new MyClickListener();
        img_menu.setOnClickListener(mClickListener);
        img_home.setOnClickListener(mClickListener);
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_menu:
                    InputMethodManager imm1 = (InputMethodManager) getActivity()
                            .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    // isAcceptingText() is true while an editor holds the keyboard connection. The
                    // tap is then ignored, so the user must dismiss the keyboard before the menu
                    // opens.
                    if (imm1.isAcceptingText()) {
                        return;
                    } else {
                        // Toggles the menu: an open menu slides back to content, a closed one
                        // opens, both animated.
                        if (mLeftMenuView.menu.isMenuShowing()) {
                            mLeftMenuView.menu.showContent(true);
                        } else {
                            mLeftMenuView.menu.showMenu(true);
                        }
                    }
                    break;
                case R.id.img_home:
                    InputMethodManager imm21 = (InputMethodManager) getActivity()
                            .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    if (imm21.isAcceptingText()) {
                        return;
                    } else {
                        // Starts MainActivity with no intent flags, so a new instance is pushed
                        // onto the task.
                        Intent intent1 = new Intent(getActivity(),
                                MainActivity.class);
                        startActivity(intent1);
                    }
                    break;
                default:
                    break;
            }

        }

    }
}
