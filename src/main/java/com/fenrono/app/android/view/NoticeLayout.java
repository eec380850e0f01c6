/*
 * Shows a pull-to-refresh list of member notices, fetched in batches by a background task through
 * NewsWSHelper, and opens a tapped notice in WebviewActivity. The notices live in the static
 * DataManager.mColNotices list, which is shared with other code. The fetch task uses that list's
 * size as the request offset, appends each batch to it and sorts it by date. show() loads data
 * only on its first call for each instance. Pulling down empties the shared list and fetches again
 * from offset zero. Pulling up fetches the batch after the notices already held.
 */
package com.fenrono.app.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.WebviewActivity;
import com.fenrono.app.android.adt.NoticeADT;
import com.fenrono.app.android.dbclass.clsNotice;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.webservice.NewsWSHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sanvio.libs.util.NetworkUtils;

public class NoticeLayout extends RelativeLayout {

    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private Context mContext;
    private TextView txtNoData;
    private NoticeADT mAdapter;
    private Fragment mFragment;
    private boolean isSetData = false;
    private ProgressDialog mDialog;

    public NoticeLayout(Context context) {
        super(context);
        CreateViews();
    }

    public NoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateViews();
    }

    public NoticeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CreateViews();
    }

    /**
     * Every constructor runs this, so the inflated layout and its listeners exist before show() or
     * any refresh can be called.
     */
    private void CreateViews() {
        mContext = getContext();
        LayoutInflater.from(mContext).inflate(R.layout.layout_newsletter, this);
        findView();
        setupView();
    }

    private void findView() {
        txtNoData = findViewById(R.id.txtNoData);
        mPullRefreshListView = findViewById(R.id.listView1);
        listView = mPullRefreshListView.getRefreshableView();

    }

    private void setupView() {

        listView.setEmptyView(txtNoData);
        listView.setOnItemClickListener(mItemClickListener);
        // Construction starts the shared list empty. show() reuses the list only if other code
        // fills it before that call.
        DataManager.mColNotices = new ArrayList<clsNotice>();
        // BOTH enables the pull-down and the pull-up callbacks below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // network state 3: no connection
                if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
                    // No task will run to finish the refresh, so the spinner is stopped here.
                    mPullRefreshListView.onRefreshComplete();
                    SystemMethod.showNoNetwordToast(mContext);
                } else {
                    // A fresh empty list has size zero, so the task requests from offset zero and
                    // refills the list instead of appending to it.
                    DataManager.mColNotices = new ArrayList<clsNotice>();
                    new GetDataTask().execute();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {


                if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
                    mPullRefreshListView.onRefreshComplete();
                    SystemMethod.showNoNetwordToast(mContext);
                } else {
                    // The list is kept as is, so its size is the offset of the next batch. With 20
                    // notices held, the request starts at 20.
                    new GetDataTask().execute();
                }

            }

        });

        AppLog.d("Notice Layout");
    }

    public void show() {
        AppLog.d("SHOW SHOW SHOW");
        setVisibility(View.VISIBLE);
        // Later calls only make the view visible again, and reloading is left to the pull
        // gestures.
        if (isSetData)
            return;

        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            SystemMethod.showNoNetwordToast(mContext);
        } else {
            if (DataManager.mColNotices != null && DataManager.mColNotices.size() > 0) {
                AppLog.d("### " + DataManager.mColNotices.size());
                mAdapter = new NoticeADT(mContext, DataManager.mColNotices);
                listView.setAdapter(mAdapter);
            } else {
                DataManager.mColNotices = new ArrayList<clsNotice>();
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }

                new GetDataTask().execute(0);

            }
        }
        // This is set even when there was no network, so later show() calls do not retry the load.
        isSetData = true;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are shifted by one for the header row that the pull-to-refresh list places
            // above the items.
            clsNotice mNews = mAdapter.getItem(position - 1);
            if (mNews != null) {

                // The language is added as a query parameter, joined with "&" when the guid
                // already has a query string. For example, "...?p=5" becomes "...?p=5&lang=" plus
                // the language, and "..." becomes "...?lang=" plus the language.
                WebviewActivity.startActivity(getContext(), mNews.getPost_title(), mNews.getmGuid() + (mNews.getmGuid().contains("?") ? "&" : "?") + "lang=" + LanguageSetting.getWPLanguage());

            }

        }
    };

    /**
     * Fetches one batch of notices off the UI thread and merges it into the shared list on the UI
     * thread. Any Integer argument is not read.
     */
    private class GetDataTask extends AsyncTask<Integer, Void, List<clsNotice>> {

        @Override
        protected List<clsNotice> doInBackground(Integer... params) {
            if (DataManager.mColNotices == null) {
                DataManager.mColNotices = new ArrayList<clsNotice>();
            }

            AppLog.d(" 123 GetDataTask  doInBackground NewsWSHelper");
            NewsWSHelper mHelper = new NewsWSHelper(mContext);


            // The current list size is the paging offset, so the pull handlers control paging by
            // clearing or keeping the list.
            return mHelper.getMemberNotices(DataManager.mColNotices.size());
        }

        @Override
        protected void onPostExecute(List<clsNotice> result) {

            // A result that arrives after the view has left the window is dropped, so detached
            // views are not touched.
            if (!isAttachedToWindow())
                return;

            AppLog.d(" 123 GetDataTask  onPostExecute ");

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // The refresh spinner is stopped even when the result is null or empty, in which case
            // the list is left unchanged.
            mPullRefreshListView.onRefreshComplete();
            if (result != null && result.size() > 0) {
                AppLog.d("### GetDataTask");
                // Before the first adapter exists, the list is cleared so that it holds only this
                // batch.
                if (mAdapter == null)
                    DataManager.mColNotices.clear();
                DataManager.mColNotices.addAll(result);
                // Sorting after each merge keeps the list in date order across appended batches.
                Collections.sort(DataManager.mColNotices, clsNotice.SORT_BY_DATE);
                if (mAdapter == null) {
                    mAdapter = new NoticeADT(mContext, DataManager.mColNotices);
                    listView.setAdapter(mAdapter);
                } else {
                    // The adapter gets the current list because a pull-down may have replaced the
                    // list object it was built with.
                    mAdapter.setData(DataManager.mColNotices);
                    mAdapter.notifyDataSetChanged();
                }
            }
            AppLog.d(" 123 GetDataTask  onPostExecute ");
        }
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The progress dialog is closed here so it does not outlive the window this view belonged
        // to.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }



}
