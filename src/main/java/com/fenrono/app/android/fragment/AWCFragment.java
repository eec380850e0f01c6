/*
 * Abstract base for the app's screen fragments. A subclass inflates its layout into mBaseView and
 * then calls super.onCreateView, which caches the host activity, its left menu and the fragment
 * manager. It then runs setLevel, findView and setupView in that order. setLevel runs again each
 * time the fragment is unhidden, so the host learns which screen is in front after add/hide
 * navigation. Shared click listeners toggle the side menu, replace the content area with a new
 * HomeFragment, or hide the keyboard and go back.
 */
package com.fenrono.app.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.BaseActivity;
import com.fenrono.app.android.IFActivty;
import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.LeftMenuView;
import com.fenrono.app.android.view.TitleBarView;

abstract public class AWCFragment extends Fragment {

    protected View mBaseView;
    protected Context mContext;
    protected BaseActivity mBaseActivity;
    protected TitleBarView titleBarView;
    protected FragmentManager fm;
    protected FragmentTransaction ft;
    protected LeftMenuView mLeftMenuView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        // The host activity must be both a BaseActivity and an IFActivty, or these casts throw
        // ClassCastException.
        mBaseActivity = (BaseActivity) mContext;
        mLeftMenuView = ((IFActivty) getActivity()).getLeftMenuView();
        fm = getFragmentManager();

        // The subclass must set mBaseView before this point, because findView looks its views up
        // in it. setupView then uses the views that findView found, so the two calls cannot swap
        // order.
        setLevel();

        findView();

        setupView();

        return mBaseView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            setLevel();
        }
    }

    abstract protected void setLevel();

    abstract protected void findView();

    abstract protected void setupView();

    protected View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mLeftMenuView.menu.isMenuShowing()) {
                mLeftMenuView.menu.showContent(true);
            } else {
                mLeftMenuView.menu.showMenu(true);
            }

        }
    };

    protected View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            HomeFragment homeFragment = new HomeFragment();

            ft = fm.beginTransaction();
            ft.replace(R.id.lyFragment, homeFragment).commitAllowingStateLoss();

        }
    };

    protected View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SystemMethod.hideSoftInput(mContext);
            mBaseActivity.onBackPressed();
        }
    };

}
