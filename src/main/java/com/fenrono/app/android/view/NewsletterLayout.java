/*
 * Shows a pull-to-refresh list of newsletters kept in the shared DataManager.mColNewsletters list.
 * The first show() either reuses that list or loads it behind a progress dialog. Pulling down
 * clears the list and reloads it, while pulling up fetches more. GetDataTask passes the current
 * list size to NewsWSHelper, appends the results, sorts them by date and refreshes the adapter.
 * Tapping a row opens its language-specific URL in a WebViewFragment, which needs the host
 * fragment set through setFragment.
 */
package com.fenrono.app.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.NewsletterADT;
import com.fenrono.app.android.dbclass.clsNewsletter;
import com.fenrono.app.android.fragment.WebViewFragment;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.webservice.NewsWSHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class NewsletterLayout extends RelativeLayout {
    /**
     * Set by the first show() whatever its outcome. Even a no-network first show() sets it, so
     * later show() calls only make the view visible, and loading is then left to the pull
     * gestures.
     */
    private boolean isSetData = false;
    private NewsletterADT mAdapter;
    private Fragment mFragment;
    private Context mContext;
    private ProgressDialog mDialog;

    private TextView txtNoData;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;

    public NewsletterLayout(Context context) {
        super(context);
        CreateViews();
    }

    public NewsletterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CreateViews();
    }

    public NewsletterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateViews();
    }

    /**
     * Inflates into this layout itself, then looks up the views and configures them. findView must
     * come first because setupView uses listView and mPullRefreshListView.
     */
    private void CreateViews() {
        mContext = this.getContext();
        LayoutInflater li = LayoutInflater.from(mContext);
        li.inflate(R.layout.layout_newsletter, this);
        findView();
        setupView();
    }

    private void findView() {
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
        // The inner ListView carries the adapter, the empty view and the item clicks. The wrapper
        // only handles the pull gestures.
        listView = mPullRefreshListView.getRefreshableView();
    }

    private void setupView() {
        listView.setEmptyView(txtNoData);
        listView.setOnItemClickListener(mItemClickListener);
        // BOTH allows a pull-down reload at the top and a pull-up load at the bottom.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Without a network the refresh indicator must be stopped here, because no task
                // will run to call onRefreshComplete.
                if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
                    mPullRefreshListView.onRefreshComplete();//停止更新畫面
                    SystemMethod.showNoNetwordToast(mContext);
                    return;
                }
                // Replacing the shared list means the task then requests with size 0 and rebuilds
                // the list from the new results.
                DataManager.mColNewsletters = new ArrayList<clsNewsletter>();
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
                    mPullRefreshListView.onRefreshComplete();//停止更新畫面
                    SystemMethod.showNoNetwordToast(mContext);
                    return;
                }
                // The list is kept, so its current size is what gets passed on. For example, after
                // 20 items have been loaded the request uses 20 and the results are appended.
                new GetDataTask().execute();
            }
        });
        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        if (isSetData)
            return;
        // The dialog is shown only on the load path, which is why onPostExecute checks isShowing
        // before dismissing it.
        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            SystemMethod.showNoNetwordToast(mContext);
        } else if (DataManager.mColNewsletters == null
                || DataManager.mColNewsletters.size() <= 0) {
            DataManager.mColNewsletters = new ArrayList<clsNewsletter>();
            mDialog.show();
            new GetDataTask().execute(0);
        } else {
            // Reuses newsletters already held in DataManager, for example from an earlier
            // instance, without calling the web service.
            mAdapter = new NewsletterADT(mContext, DataManager.mColNewsletters);
            listView.setAdapter(mAdapter);
        }
        isSetData = true;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    private class GetDataTask extends
            AsyncTask<Integer, Void, List<clsNewsletter>> {
        @Override
        protected List<clsNewsletter> doInBackground(Integer... params) {
            // Guards the size call below in case the shared list was never created.
            if (DataManager.mColNewsletters == null) {
                DataManager.mColNewsletters = new ArrayList<clsNewsletter>();
            }
            NewsWSHelper NewsWSHelper = new NewsWSHelper(mContext);
            List<clsNewsletter> cls = NewsWSHelper
                    .getNewsletter(DataManager.mColNewsletters.size());
            for (int i = 0; i < cls.size(); i++)
                Log.v("cls", cls.get(i).toString());
            return cls;
        }

        @Override
        protected void onPostExecute(List<clsNewsletter> data) {
            if (mDialog.isShowing())
                mDialog.dismiss();
            // Runs whether or not data came back, so the pull indicator never stays stuck.
            mPullRefreshListView.onRefreshComplete();
            // A null or empty result leaves the list and adapter unchanged.
            if (data != null && data.size() > 0) {
                DataManager.mColNewsletters.addAll(data);
                // 作排序
                Collections.sort(DataManager.mColNewsletters,
                        clsNewsletter.SORT_BY_DATE);
                // The adapter is created on the first successful load. After that it gets the same
                // list again and is notified, so the list view keeps its adapter.
                if (mAdapter == null) {
                    mAdapter = new NewsletterADT(mContext,
                            DataManager.mColNewsletters);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(DataManager.mColNewsletters);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // position - 1 skips the pull-to-refresh header row
            clsNewsletter cls = mAdapter.getItem(position - 1);
            // setFragment must have been called before a row is tapped, because the transaction
            // comes from mFragment's FragmentManager.
            if (cls != null) {
                FragmentTransaction ft = mFragment.getFragmentManager()
                        .beginTransaction();
                SystemMethod.setFragmentAnim(ft);
                WebViewFragment fragment = new WebViewFragment();
                Bundle mArgs = new Bundle();
                // The URL is chosen for the current language, and the page title uses the meeting
                // string.
                mArgs.putString("Url", cls.getUrl(LanguageSetting.mCurLanguage));
                mArgs.putString("Title", mContext.getString(R.string.str_meeting));
                fragment.setArguments(mArgs);
                // Adds the web page over the lyFragment container and hides the host fragment.
                // Because it goes on the back stack, pressing back removes the page and shows the
                // host again.
                ft.add(R.id.lyFragment, fragment);
                ft.hide(mFragment);
                ft.addToBackStack("");
                ft.commit();
            }
        }

    };

}
