/*
 * Sets the title to str_annunciate, then loads the newinfo_mem_notice_url page under
 * Configure.HOST once the activity is created.
 */
package com.fenrono.app.android.fragment.v2.annunciate;

import android.os.Bundle;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.Configure;

public class AnnunciateMemberNoticeFragment extends BaseWebViewFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title = getString(R.string.str_annunciate);
        goUrl(Configure.HOST + "/"+getString(R.string.newinfo_mem_notice_url));
    }
}
