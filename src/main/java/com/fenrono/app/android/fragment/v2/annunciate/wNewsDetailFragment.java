/*
 * Shows the news web page in the news tab pager, setting the page title and loading the news path
 * from a string resource under Configure.HOST once the activity is created.
 */
package com.fenrono.app.android.fragment.v2.annunciate;

import android.os.Bundle;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.Configure;

/**
 * News page of the news tab pager.
 */
public class wNewsDetailFragment extends BaseWebViewFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title = getString(R.string.str_w_news);
        goUrl(Configure.HOST + "/"+getString(R.string.newinfo_w_news_url));
    }
}
