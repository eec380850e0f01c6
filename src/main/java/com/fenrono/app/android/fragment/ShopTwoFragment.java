/*
 * Shows the user's collection as a ShopGridView in view mode 9 with currency fixed to "hkd", under
 * a titled top bar. The grid loads once on view creation and reloads on resume or unhide only
 * while DataManager.refreshCollection is set. Clearing that shared flag before each reload means
 * one raise of the flag gives one reload.
 */
package com.fenrono.app.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.view.ShopGridView;
import com.fenrono.app.android.view.TopBarView;

public class ShopTwoFragment extends Fragment
{
    private View view;
    private TopBarView topBarView1;
    private ShopGridView shopGridView;
    private FragmentManager fmanager;
    /**
     * No constructor or argument changes this value, so this screen always asks the grid for "hkd"
     * prices.
     */
    private String currency = "hkd";
    ProductDetailFragment pdf;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        view = inflater.inflate(R.layout.fragment_shoptwo, container, false);
        fmanager = getActivity().getSupportFragmentManager();

        // The flag is cleared because show() below already loads fresh data, so the following
        // onResume does not reload again.
        DataManager.refreshCollection = false;
        shopGridView = (ShopGridView) view.findViewById(R.id.ShopLayout);
        shopGridView.setFragment(this);
        shopGridView.setViewMode(9);
        shopGridView.setCurrency(currency);
        shopGridView.show();
        findViews();
        setUpViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when another screen has raised the flag, and clears it first so later
        // resumes do not repeat the load.
        if (DataManager.refreshCollection && shopGridView != null) {
            DataManager.refreshCollection = false;
            shopGridView.show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide transactions do not call onResume, so the same check runs when the fragment
        // becomes visible again.
        if (!hidden && DataManager.refreshCollection && shopGridView != null) {
            DataManager.refreshCollection = false;
            shopGridView.show();
        }
    }

    public void findViews() {
        topBarView1 = (TopBarView) view.findViewById(R.id.topBarView1);
    }

    public void setUpViews() {
        topBarView1.setTitleText(getResources().getString(R.string.str_collect));
    }
}
