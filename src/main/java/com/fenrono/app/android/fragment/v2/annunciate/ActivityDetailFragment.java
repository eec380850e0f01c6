/*
 * Loads the page named by newinfo_mem_activity_url under Configure.HOST in the shared web view,
 * without setting a title for pages opened from it.
 */
package com.fenrono.app.android.fragment.v2.annunciate;

import android.os.Bundle;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.Configure;

public class ActivityDetailFragment extends BaseWebViewFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        goUrl(Configure.HOST + "/"+getString(R.string.newinfo_mem_activity_url));
    }
}
