/*
 * Sets the title to str_keypoint before loading the newinfo_mem_activity_highlights_url page, so
 * links opened from that page carry this title.
 */
package com.fenrono.app.android.fragment.v2.annunciate;

import android.os.Bundle;

import com.fenrono.app.android.R;
import com.fenrono.app.android.unit.Configure;

public class ActivityHighlightsDetailFragment extends BaseWebViewFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title = getString(R.string.str_keypoint);
        goUrl(Configure.HOST + "/"+getString(R.string.newinfo_mem_activity_highlights_url));
    }
}
