/*
 * Displays a pull-to-refresh list of blog posts in one of five modes and opens a post's detail
 * fragment when a row is tapped. Each show method sets the mode, a page size of 10 and page 1, and
 * makes the view visible. It starts a background task only if no earlier show call has set
 * isSetData; after that, pull-down (doRefresh, page 1 on a fresh list) and pull-up (the next page)
 * do the loading. Each task sends either the member UID or the device IMEI to BlogAPIHelper. On
 * the main thread it appends the results to the shared DataManager.mBlog list, which the single
 * BlogADT adapter displays. setFragment must be called before any row is tapped, since the click
 * handler hides that fragment when it adds the detail screen.
 */
package com.fenrono.app.android.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.BlogADT;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.fragment.BlogDetailFragment;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class BlogView extends RelativeLayout {
    public static final String ACTION_UPDATE_BLOG_VIEW = "ACTION_UPDATE_BLOG_VIEW";

    private Context mContext;
    private BlogADT mAdapter;
    private ProgressDialog mDialog;
    /**
     * Page size passed to the paged helper calls; each show method sets it to 10, and it is 0
     * until one of them runs.
     */
    private int entriesPerPage;
    /**
     * 1-based page index that the tasks read in doInBackground; doRefresh and every show method
     * reset it to 1, and a pull-up raises it by one before its task starts.
     */
    private int pageNum;
    /**
     * Chooses the task that refresh and pull-up start: 0 all posts, 1 bookmarked, 2 replied, 3
     * member, 4 hidden; the click handler also checks for mode 2.
     */
    private int viewMode;
    /**
     * All show methods share this flag, so once any of them has started a load or found no
     * network, later show calls only switch the mode and visibility; loading the new mode's data
     * then needs doRefresh.
     */
    private boolean isSetData = false;
    private TextView txtNoData;
    private ListView listView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Host fragment that the detail screen is stacked over; it stays null until setFragment runs,
     * and the click handler dereferences it.
     */
    private Fragment mFragment;

    public BlogView(Context context) {
        super(context);
        CreateViews();
    }

    public BlogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateViews();
    }

    public BlogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CreateViews();
    }

    /**
     * Returns the device identifier used for guest requests, or an empty string when
     * READ_PHONE_STATE is not granted; SecurityException is declared so that callers can catch it.
     */
    private String getIMEINumber() throws SecurityException {
        String IMEI = "";
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists only from API 26 (O), so older releases fall back to getDeviceId.
            IMEI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    manager.getImei() :
                    manager.getDeviceId();
        }

        return IMEI;
    }

    /**
     * Every constructor runs this: it inflates layout_blog into this view, and findView must run
     * before setupView because setupView configures the views that findView looks up.
     */
    private void CreateViews() {
        mContext = this.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.layout_blog, this);
        findView();
        setupView();
    }

    private void findView() {
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
        // The adapter, empty view and click listener belong to the inner ListView, not to the
        // pull-to-refresh wrapper.
        listView = mPullRefreshListView.getRefreshableView();
    }

    private void setupView() {
        viewMode = 0;
        // txtNoData appears in place of the rows while the list has no adapter or an empty one.
        listView.setEmptyView(txtNoData);
        listView.setOnItemClickListener(mItemClickListener);

        // BOTH enables pulling down and pulling up, which reach onPullDownToRefresh and
        // onPullUpToRefresh below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                doRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the task starts because the task reads pageNum; for
                // example, after page 1 a pull-up requests page 2 with 10 entries per page.
                pageNum++;

                if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
                    // The increment is undone so that the next pull asks for the same page again.
                    pageNum--;
                    mPullRefreshListView.onRefreshComplete();
                    SystemMethod.showNoNetwordToast(mContext);
                } else {
                    // For modes 2 and 4 the task returns nothing past page 1, so in those modes a
                    // pull-up only ends the spinner.
                    switch (viewMode) {
                        case 0:
                            new GetDataTask().execute();
                            break;
                        case 1:
                            new GetCollectTask().execute();
                            break;
                        case 2:
                            new GetCommentTask().execute();
                            break;
                        case 3:
                            // Member mode needs a logged-in user; without one the page number is
                            // restored and the spinner is stopped.
                            if (UserKeeper.getClsUser(mContext) == null) {
                                pageNum--;
                                mPullRefreshListView.onRefreshComplete();
                                return;
                            }

                            new GetMemberTask().execute();
                            break;
                        case 4:
                            // Hidden posts load only when this UserKeeper check passes.
                            if (!UserKeeper.IsAndyLau(mContext)) {
                                return;
                            }

                            new GetHiddenPostTask().execute();
                            break;
                    }
                }
            }
        });

        // One progress dialog is shared by all the tasks; only GetDataTask shows it, and each
        // task's onPostExecute dismisses it if it is showing.
        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
    }

    /**
     * Reloads page 1 of the current mode from scratch; it is public so that callers can force a
     * load after a show call, which loads only once.
     */
    public void doRefresh() {
        pageNum = 1;
        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            mPullRefreshListView.onRefreshComplete();
            SystemMethod.showNoNetwordToast(mContext);
        } else {
            // A new list is installed before the task runs so that results are not appended to the
            // old entries; the adapter keeps the previous list until a non-empty result calls
            // setData.
            DataManager.mBlog = new ArrayList<Blog>();
            switch (viewMode) {
                case 0:
                    new GetDataTask().execute();
                    break;
                case 1:
                    if (UserKeeper.getClsUser(mContext) == null) {
                        mPullRefreshListView.onRefreshComplete();
                        return;
                    }

                    new GetCollectTask().execute();
                    break;
                case 2:
                    new GetCommentTask().execute();
                    break;
                case 3:
                    if (UserKeeper.getClsUser(mContext) == null) {
                        mPullRefreshListView.onRefreshComplete();
                        return;
                    }

                    new GetMemberTask().execute();
                    break;
                case 4:
                    if (!UserKeeper.IsAndyLau(mContext)) {
                        return;
                    }

                    new GetHiddenPostTask().execute();
                    break;
            }
        }
    }

    /**
     * Sets the all-posts mode and makes the view visible; the fetch happens only while isSetData
     * is still false.
     */
    public void show() {
        entriesPerPage = 10;
        pageNum = 1;
        viewMode = 0;
        DataManager.BLOG_VIEW_MODE = 0;
        setVisibility(VISIBLE);
        if (isSetData) {
            return;
        }

        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            SystemMethod.showNoNetwordToast(mContext);
        } else {
            DataManager.mBlog = new ArrayList<Blog>();
            // The 0 lands in params, which doInBackground never reads; the paging values come from
            // the fields.
            new GetDataTask().execute(0);
        }

        isSetData = true;
    }

    public void showCollect() {
        entriesPerPage = 10;
        pageNum = 1;
        viewMode = 1;
        DataManager.BLOG_VIEW_MODE = 1;
        setVisibility(VISIBLE);
        if (isSetData) {
            return;
        }

        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            SystemMethod.showNoNetwordToast(mContext);
        } else {
            // Without a member login the method returns before isSetData is set, so a later show
            // call tries to load again.
            if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED) {
                return;
            }

            DataManager.mBlog = new ArrayList<Blog>();
            new GetCollectTask().execute(0);
        }

        isSetData = true;
    }

    public void showComment() {
        entriesPerPage = 10;
        pageNum = 1;
        viewMode = 2;
        DataManager.BLOG_VIEW_MODE = 2;
        setVisibility(VISIBLE);
        if (isSetData) {
            return;
        }

        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            SystemMethod.showNoNetwordToast(mContext);
        } else {
            DataManager.mBlog = new ArrayList<Blog>();
            new GetCommentTask().execute(0);
        }

        isSetData = true;
    }

    public void showHiddenPost() {
        entriesPerPage = 10;
        pageNum = 1;
        viewMode = 4;
        DataManager.BLOG_VIEW_MODE = 4;
        setVisibility(VISIBLE);
        if (isSetData) {
            return;
        }

        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            SystemMethod.showNoNetwordToast(mContext);
        } else {
            DataManager.mBlog = new ArrayList<Blog>();
            new GetHiddenPostTask().execute();
        }

        isSetData = true;
    }

    /**
     * Mode 3 follows the same path as showCollect: a member login is required, and without one
     * isSetData stays false.
     */
    public void showMember() {
        entriesPerPage = 10;
        pageNum = 1;
        viewMode = 3;
        DataManager.BLOG_VIEW_MODE = 3;
        setVisibility(VISIBLE);
        if (isSetData) {
            return;
        }

        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            SystemMethod.showNoNetwordToast(mContext);
        } else {
            if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED) {
                return;
            }

            DataManager.mBlog = new ArrayList<Blog>();
            new GetMemberTask().execute(0);
        }

        isSetData = true;
    }

    /**
     * Only hides the view; the mode, page and loaded list are kept, so a later show call with
     * isSetData true displays the same rows.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void setFragment(Fragment f) {
        this.mFragment = f;
    }

    /**
     * Fetches one page of all posts; unlike the other tasks, it shows the progress dialog before
     * the request.
     */
    private class GetDataTask extends AsyncTask<Integer, Void, List<Blog>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        protected List<Blog> doInBackground(Integer... params) {
            // Recreates the shared list if it is null so that onPostExecute can append to it.
            if (DataManager.mBlog == null) {
                DataManager.mBlog = new ArrayList<Blog>();
            }

            clsUser user = UserKeeper.getClsUser(mContext);
            String UID = null;
            String IMEI = null;
            // Members are identified by UID, with IMEI left null. Guests are identified by IMEI,
            // with UID left null; IMEI stays null if the lookup throws and is empty if the
            // permission is missing.
            if (user != null) {
                UID = UserKeeper.getUID(mContext);
            } else {
                try {
                    IMEI = getIMEINumber();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            return new BlogAPIHelper().getAllBlogs(UID, IMEI, entriesPerPage, pageNum);
        }

        @Override
        protected void onPostExecute(List<Blog> result) {
            // The view may have been detached while the request ran; returning here leaves both
            // the dialog and the spinner as they are.
            if (!isAttachedToWindow()) {
                return;
            }

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            mPullRefreshListView.onRefreshComplete();
            // A null or empty result changes nothing, so once the last page is reached further
            // pulls stop growing the list.
            if (result != null && result.size() > 0) {
                DataManager.mBlog.addAll(result);
                // The adapter is created once and bound to the shared list; later results pass it
                // the list again through setData, which also picks up a list replaced by doRefresh
                // or a show call.
                if (mAdapter == null) {
                    mAdapter = new BlogADT(mContext, DataManager.mBlog);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(DataManager.mBlog);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Same flow as GetDataTask, but for bookmarked posts and without showing the dialog first.
     */
    private class GetCollectTask extends AsyncTask<Integer, Void, List<Blog>> {
        @Override
        protected List<Blog> doInBackground(Integer... params) {
            if (DataManager.mBlog == null) {
                DataManager.mBlog = new ArrayList<Blog>();
            }

            clsUser user = UserKeeper.getClsUser(mContext);
            String UID = null;
            String IMEI = null;
            if (user != null) {
                UID = UserKeeper.getUID(mContext);
            } else {
                try {
                    IMEI = getIMEINumber();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            return new BlogAPIHelper().getBookmarkedBlogs(UID, IMEI, entriesPerPage, pageNum);
        }

        @Override
        protected void onPostExecute(List<Blog> result) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            mPullRefreshListView.onRefreshComplete();

            if (result != null && result.size() > 0) {
                DataManager.mBlog.addAll(result);
                if (mAdapter == null) {
                    mAdapter = new BlogADT(mContext, DataManager.mBlog);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(DataManager.mBlog);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads the posts the user replied to. The helper receives only the UID, with no paging
     * values, so page 1 already holds the whole list and a later page adds nothing.
     */
    private class GetCommentTask extends AsyncTask<Integer, Void, List<Blog>> {
        @Override
        protected List<Blog> doInBackground(Integer... params) {
            // On a later page this returns null, which onPostExecute treats as no data: it still
            // dismisses the dialog and ends the pull spinner.
            if (pageNum > 1) return null;
            if (DataManager.mBlog == null) {
                DataManager.mBlog = new ArrayList<Blog>();
            }

            String UID = null;
            if (UserKeeper.getClsUser(mContext) != null) {
                UID = UserKeeper.getUID(mContext);
            } else {
                try {
                    getIMEINumber();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            // Only the UID is sent, and it is null for a guest.
            return new BlogAPIHelper().getRepliedBlogs(UID);
        }

        @Override
        protected void onPostExecute(List<Blog> result) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            mPullRefreshListView.onRefreshComplete();

            if (result != null && result.size() > 0) {
                DataManager.mBlog.addAll(result);
                if (mAdapter == null) {
                    mAdapter = new BlogADT(mContext, DataManager.mBlog);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(DataManager.mBlog);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads hidden posts. The helper receives no paging values, so page 1 already holds the whole
     * list and a later pull adds nothing.
     */
    private class GetHiddenPostTask extends AsyncTask<Integer, Void, List<Blog>> {
        @Override
        protected List<Blog> doInBackground(Integer... params) {
            if (pageNum > 1) return null;
            if (DataManager.mBlog == null) {
                DataManager.mBlog = new ArrayList<>();
            }

            clsUser user = UserKeeper.getClsUser(mContext);
            String UID = null;
            String IMEI = null;
            if (user != null) {
                UID = UserKeeper.getUID(mContext);
            } else {
                try {
                    IMEI = getIMEINumber();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            // The UID or IMEI is chosen as in GetDataTask, and no page size or number is sent.
            return new BlogAPIHelper().getHiddenBlogs(UID, IMEI);
        }

        @Override
        protected void onPostExecute(List<Blog> result) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            mPullRefreshListView.onRefreshComplete();

            if (result != null && result.size() > 0) {
                DataManager.mBlog.addAll(result);
                if (mAdapter == null) {
                    mAdapter = new BlogADT(mContext, DataManager.mBlog);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(DataManager.mBlog);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Pages through member posts, using the same UID/IMEI choice and the same page fields as
     * GetDataTask.
     */
    private class GetMemberTask extends AsyncTask<Integer, Void, List<Blog>> {
        @Override
        protected List<Blog> doInBackground(Integer... params) {
            if (DataManager.mBlog == null) {
                DataManager.mBlog = new ArrayList<Blog>();
            }

            String UID = null;
            String IMEI = null;
            if (UserKeeper.getClsUser(mContext) != null) {
                UID = UserKeeper.getUID(mContext);
            } else {
                try {
                    IMEI = getIMEINumber();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            return new BlogAPIHelper().getMemberBlogs(UID, IMEI, entriesPerPage, pageNum, false);
        }

        @Override
        protected void onPostExecute(List<Blog> result) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            mPullRefreshListView.onRefreshComplete();
            if (result != null && result.size() > 0) {
                DataManager.mBlog.addAll(result);
                if (mAdapter == null) {
                    mAdapter = new BlogADT(mContext, DataManager.mBlog);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(DataManager.mBlog);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Opens the tapped post unless it is private and the user is not logged in as a member.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Pull-to-refresh header occupies position 0
            Blog blog = mAdapter.getItem(position - 1);

            if (blog != null) {
                // Private posts need MEMBER_LOGINED; any other user gets a dialog and nothing
                // opens. getPost_status must return a non-null value here.
                if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED && blog.getPost_status().equals("private")) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(R.string.str_not_login)
                            .setPositiveButton(R.string.str_not_login_ok, null)
                            .show();
                } else {
                    // The chosen post's ID goes into shared DataManager state, and the whole post
                    // also goes into the fragment arguments below.
                    DataManager.mBlogID = blog.getID();
                    FragmentTransaction fts = mFragment.getFragmentManager().beginTransaction();
                    BlogDetailFragment f = new BlogDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mBlog", blog);

                    // ARG_MY_COMMENT_ONLY is set only in mode 2, the replied-posts list.
                    if (viewMode == 2) {
                        bundle.putBoolean("ARG_MY_COMMENT_ONLY", true);
                    }

                    f.setArguments(bundle);
                    // Adds the detail fragment into lyFragment and hides the host instead of
                    // replacing it, so the host keeps its views; the back-stack entry lets Back
                    // remove the detail and show the host again.
                    fts.add(R.id.lyFragment, f);
                    fts.hide(mFragment);
                    fts.addToBackStack("");
                    fts.commit();
                }
            }
        }
    };
}
