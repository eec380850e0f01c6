/*
 * Lists the annex items carried by an event passed in the arguments, and opens the link of
 * whichever item is tapped. The event arrives as a Parcelable under the key clsEvent. Its getCal
 * list feeds AnnexlistADT, and a tap passes the item's getGuid value to SystemMethod.openWebsite.
 */
package com.fenrono.app.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.AnnexlistADT;
import com.fenrono.app.android.dbclass.clsAnnexlist;
import com.fenrono.app.android.dbclass.clsEvent;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.TitleBarView;

import java.util.List;

public class AnnexlistFragment extends AWCFragment {

    public static final String TAG = "AnnexlistFragment";
    private ListView annex_list;
    private AnnexlistADT imadt;
    private clsEvent clsEvent;
    private List<clsAnnexlist> list;

    private TitleBarView titleBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_annexlist, container, false);

        Bundle b = getArguments();
        if (b!=null) {
            // A Bundle without a clsEvent entry yields null here, so callers must always supply
            // one. With no arguments at all, list stays null and reaches the adapter as null.
            clsEvent = b.getParcelable("clsEvent");
            list = clsEvent.getCal();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1, this);
    }

    @Override
    protected void findView() {
        annex_list = (ListView) mBaseView.findViewById(R.id.annex_list);
        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
    }

    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.str_activity);
        titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
        // list must already have been set by onCreateView before this adapter is created.
        imadt = new AnnexlistADT(list, mContext);
        annex_list.setAdapter(imadt);
        annex_list.setOnItemClickListener(annexlistOnitemclick);
    }

    private AdapterView.OnItemClickListener annexlistOnitemclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> v, View view, int pos, long id) {
            ListView listView = (ListView) v;
            // getItemAtPosition reads from AnnexlistADT, so the cast holds only while the
            // adapter's items are clsAnnexlist.
            clsAnnexlist annexlist = (clsAnnexlist) listView.getItemAtPosition(pos);
            SystemMethod.openWebsite(mContext, annexlist.getGuid());
        }
    };

}
