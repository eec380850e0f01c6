/*
 * Panel that shows a pull-to-refresh list of clsAndyTrack items, paged from NewsWSHelper into the
 * static DataManager.mColAndyTracks list, which outlives this view. show() loads only on its first
 * call: it reuses cached entries, or clears the list and starts GetDataTask. A pull-down clears
 * the list and reloads from the start. A pull-up appends the next page, because each request's
 * start index is the current list size. Each page is appended, the whole list is re-sorted by date
 * and handed to the adapter. Tapping a row opens a detail fragment over the host fragment, so
 * setFragment must be called before any row is clicked.
 */
package com.fenrono.app.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.AndyTrackADT;
import com.fenrono.app.android.dbclass.clsAndyTrack;
import com.fenrono.app.android.fragment.AndyTrackDetailFragment;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.PageSize;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.webservice.NewsWSHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class AndyTrackLayout extends RelativeLayout {
    private Context mContext;
    private AndyTrackADT mAdapter;
    private ProgressDialog mDialog;
    private TextView txtNoData;
    private ListView listView;
    private PullToRefreshListView mPullRefreshListView;
    private Fragment mFragment;
    /**
     * Set after the first show() whatever its outcome, even when no network was available, so
     * later calls only make the view visible.
     */
    private boolean isSetData = false;

    public AndyTrackLayout(Context context) {
        super(context);
        CreateViews();
    }

    public AndyTrackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateViews();
    }

    public AndyTrackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CreateViews();
    }

    /**
     * Every constructor comes here. findView must run before setupView, because setupView
     * configures the views that findView looks up.
     */
    private void CreateViews() {
        mContext = getContext();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.layout_newsletter, this);
        findView();
        setupView();
    }

    private void findView(){
        txtNoData = findViewById(R.id.txtNoData);
        mPullRefreshListView = findViewById(R.id.listView1);
        // The library wraps this inner ListView; the adapter, the empty view and the click
        // handling are attached to it rather than to the wrapper.
        listView = mPullRefreshListView.getRefreshableView();
    }

    private void setupView(){
        listView.setEmptyView(txtNoData);
        listView.setOnItemClickListener(mItemClickListener);
        // BOTH turns on the pull-down and the pull-up callbacks below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 3: no network available
                if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
                    // No task will run to end the refresh, so it is ended here to stop the
                    // spinner.
                    mPullRefreshListView.onRefreshComplete();
                    SystemMethod.showNoNetwordToast(mContext);
                    return;
                }
                // Replacing the shared list makes GetDataTask start at index 0, so a pull-down
                // reloads the first page instead of appending to it.
                DataManager.mColAndyTracks = new ArrayList<>();
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
                    mPullRefreshListView.onRefreshComplete();
                    SystemMethod.showNoNetwordToast(mContext);
                    return;
                }
                // The list is kept, so the request starts after the items already loaded: with 20
                // items held it asks from index 20.
                new GetDataTask().execute();
            }
        });
        // Created once; it is shown only for the first load in show(), and GetDataTask dismisses
        // it.
        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
    }

    public void show(){
        setVisibility(VISIBLE);
        if (isSetData) return;
        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
            SystemMethod.showNoNetwordToast(mContext);
        } else if (DataManager.mColAndyTracks != null && DataManager.mColAndyTracks.size() > 0){
            mAdapter = new AndyTrackADT(mContext, DataManager.mColAndyTracks);
            listView.setAdapter(mAdapter);
        } else {
            DataManager.mColAndyTracks = new ArrayList<>();
            mDialog.show();
            // doInBackground ignores its argument; it starts from the size of the list just
            // cleared, which is 0.
            new GetDataTask().execute(0);
        }
        isSetData = true;
    }

    public void hide(){
        setVisibility(GONE);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is offset by the pull-to-refresh header
            clsAndyTrack item = mAdapter.getItem(position - 1);
            if (item != null){
                // The host fragment's manager adds the detail fragment into R.id.lyFragment and
                // hides the host. The back-stack entry brings the host back on Back.
                FragmentTransaction mTransaction =  mFragment.getFragmentManager().beginTransaction();
                SystemMethod.setFragmentAnim(mTransaction);
                AndyTrackDetailFragment mFragment = new AndyTrackDetailFragment();
                Bundle mBundle = new Bundle();
                // The detail fragment receives the row's ID under the key "AndyTrackID".
                mBundle.putString("AndyTrackID", item.getID());
                mFragment.setArguments(mBundle);
                mTransaction.add(R.id.lyFragment, mFragment);
                // The local detail fragment shadows the field, so the host is reached through the
                // qualified name.
                mTransaction.hide(AndyTrackLayout.this.mFragment);
                mTransaction.addToBackStack("");
                mTransaction.commit();
            }

        }
    };


    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * Fetches one page in the background and merges it into the shared list on the UI thread.
     */
    private class GetDataTask extends AsyncTask<Integer, Void, List<clsAndyTrack>> {
        @Override
        protected List<clsAndyTrack> doInBackground(Integer... params) {
            // Covers the case where the shared list is null when a pull starts the task.
            if (DataManager.mColAndyTracks == null) {
                DataManager.mColAndyTracks = new ArrayList<>();
            }
            int pageNum = PageSize.PAGE_SIZE;
            // The number of items already held is the offset of the next page.
            int startIndex = DataManager.mColAndyTracks.size();
            int worker = 1;
            int target = 0;
            String query = "";
            NewsWSHelper mHelper = new NewsWSHelper(mContext);
            String LogID = UserKeeper.getLoginID(mContext);
            return mHelper.getAndyTrack(pageNum, startIndex, worker, target, query, LogID);
        }

        @Override
        protected void onPostExecute(List<clsAndyTrack> result) {
            // Both indicators are cleared for every outcome. A null or empty result leaves the
            // list and adapter unchanged.
            if (mDialog.isShowing()) mDialog.dismiss();
            mPullRefreshListView.onRefreshComplete();

            if (result != null && result.size() > 0) {
                DataManager.mColAndyTracks.addAll(result);

                // The whole list is sorted after appending, so items from the new page may fall
                // between earlier ones.
                Collections.sort(DataManager.mColAndyTracks, clsAndyTrack.SORT_BY_DATE);
                // The first successful page creates the adapter; later pages pass it the re-sorted
                // list and redraw.
                if (mAdapter == null) {
                    mAdapter = new AndyTrackADT(mContext, DataManager.mColAndyTracks);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(DataManager.mColAndyTracks);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
