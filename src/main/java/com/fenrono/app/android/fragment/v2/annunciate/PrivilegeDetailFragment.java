/*
 * Shows a web page with three tabs, each loading its own privilege URL under Configure.HOST and
 * turning itself orange. It supplies its own layout instead of the shared one. It extends the base
 * findView and setupView with the tab views, loading the first tab's page when set up.
 */
package com.fenrono.app.android.fragment.v2.annunciate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.Configure;

public class PrivilegeDetailFragment extends BaseWebViewFragment {


    /**
     * Read only by resetCatgory. Any value other than 1 or 2 highlights the first tab.
     */
    private int mCategory = 0; // 0:hk 1:tw 2:cn
    private TextView tabHK,tabTW,tabCN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before super.onCreateView so the base class does not inflate its own layout.
        // privilege_fragment must contain the base view ids.
        withBaseView = false;
        mBaseView = inflater.inflate(R.layout.privilege_fragment, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title = getString(R.string.str_favorable);
    }

    @Override
    protected void findView() {
        // The base views are found first, so the web view and refresh layout exist before the tabs
        // are wired.
        super.findView();

        tabHK = (TextView)mBaseView.findViewById(R.id.tabHK);
        tabTW = (TextView)mBaseView.findViewById(R.id.tabTW);
        tabCN = (TextView)mBaseView.findViewById(R.id.tabCN);

    }

    @Override
    protected void setupView() {
        // The base setup runs before goUrl so the web view is configured before the first load.
        super.setupView();

        tabHK.setOnClickListener(categoryTabListener);
        tabTW.setOnClickListener(categoryTabListener);
        tabCN.setOnClickListener(categoryTabListener);

        goUrl(Configure.HOST + "/"+getContext().getString(R.string.newinfo_mem_privilege_hk_url));
        mCategory = 0;
        resetCatgory();
    }

    private void resetCatgory( ){

        // Exactly one tab is orange and the other two are black.
        switch (mCategory) {
            case 1:
                tabHK.setTextColor(getResources().getColor(R.color.black));
                tabTW.setTextColor(getResources().getColor(R.color.orange));
                tabCN.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                tabHK.setTextColor(getResources().getColor(R.color.black));
                tabTW.setTextColor(getResources().getColor(R.color.black));
                tabCN.setTextColor(getResources().getColor(R.color.orange));
                break;
            default:
                tabHK.setTextColor(getResources().getColor(R.color.orange));
                tabTW.setTextColor(getResources().getColor(R.color.black));
                tabCN.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * Shared by all three tabs and dispatched on view id. Clicking the tab already selected still
     * reloads its page.
     */
    private View.OnClickListener categoryTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tabHK:
                    mCategory=0;
                    goUrl(Configure.HOST + "/"+getContext().getString(R.string.newinfo_mem_privilege_hk_url));
                    break;
                case R.id.tabTW:
                    mCategory=1;
                    goUrl(Configure.HOST + "/"+getContext().getString(R.string.newinfo_mem_privilege_tw_url));
                    break;
                case R.id.tabCN:
                    mCategory=2;
                    goUrl(Configure.HOST + "/"+getContext().getString(R.string.newinfo_mem_privilege_cn_url));
                    break;
                default:
                    mCategory=0;
                    goUrl(Configure.HOST + "/"+getContext().getString(R.string.newinfo_mem_privilege_hk_url));
                    break;
            }

            // The colours are redrawn after mCategory changes so the highlight follows the tapped
            // tab.
            resetCatgory( );
        }
    };
}
