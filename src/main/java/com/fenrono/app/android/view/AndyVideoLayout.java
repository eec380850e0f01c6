package com.fenrono.app.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.VideoADT;
import com.fenrono.app.android.dbclass.clsAndyVideo;
import com.fenrono.app.android.dbhelper.AndyVideosHandler;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.webservice.AndyVideoWSHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.NetworkUtils;

public class AndyVideoLayout extends RelativeLayout {
    private Context mContext;
    private GridView gridTrack;
    private PullToRefreshGridView mPullToRefreshGridView;
    private Fragment mFragment;
    private VideoADT mAdapter;
    private AndyVideosHandler mDBHandler;
    private List<clsAndyVideo> mColAndyVideos;
    /**
     * Set after the first show() even when no network was available, so later calls only make the
     * view visible.
     */
    private boolean isSetData = false;

    public AndyVideoLayout(Context context) {
        super(context);
        CreateViews();
    }

    public AndyVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateViews();
    }

    public AndyVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CreateViews();
    }

    /**
     * Every constructor comes here; findView must run first because setupView uses the grid it
     * finds.
     */
    private void CreateViews() {
        mContext = getContext();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.layout_andy_video, this);
        findView();
        setupView();
    }

    private void findView(){
        mPullToRefreshGridView = findViewById(R.id.gridTrack);
        gridTrack = mPullToRefreshGridView.getRefreshableView();
    }

    private void setupView(){
        // The handler is created before any listener or task can use it.
        mDBHandler = new AndyVideosHandler(mContext);
        // Only pull-down is enabled, so the empty pull-up callback is never triggered.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 3: no network available
                if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
                    // Unlike show(), no toast is shown here; the refresh indicator just stops.
                    mPullToRefreshGridView.onRefreshComplete();
                } else {
                    mColAndyVideos = new ArrayList<>();
                    new AsyncGetAndyVideos().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });

        gridTrack.setOnItemClickListener(gridItemClickListener);
    }

    public void show(){
        setVisibility(VISIBLE);
        if (isSetData) return;
        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE){
            SystemMethod.showNoNetwordToast(mContext);
        } else if (mColAndyVideos != null && mColAndyVideos.size() > 0){
            bindGrid();
        } else {
            mColAndyVideos = new ArrayList<>();
            new AsyncGetAndyVideos().execute();
        }
        isSetData = true;
    }

    public void hide(){
        setVisibility(GONE);
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * Always reports true, and onPostExecute rebinds whatever the database holds, whether or not
     * the fetch brought anything new.
     */
    class AsyncGetAndyVideos extends AsyncTask<String, Integer, Boolean> {
        String pUpdateTime;
        @Override
        protected Boolean doInBackground(String ... params) {
            // The last update date is read on the background thread and passed to the web request.
            pUpdateTime = mDBHandler.getUpdateDate();
            new AndyVideoWSHelper(mContext).getAndyVideos(pUpdateTime);
            return true;
        }
        @Override
        protected void onPostExecute(Boolean s) {
            mPullToRefreshGridView.onRefreshComplete();
            bindGrid();
        }
    }


    private void bindGrid(){
        // The list is reloaded from the database and a new adapter is created on every bind,
        // rather than the existing adapter being updated.
        mColAndyVideos = mDBHandler.getPublishAndyVideos();
        mAdapter = new VideoADT(mContext, mColAndyVideos);
        gridTrack.setAdapter(mAdapter);
    }

    AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Users who are not logged in get a message dialog, and no item is looked up.
            if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED){
                MessageUtils.showMessageDialog(mContext, -1, R.string.logcheck, R.string.ok,
                        -1, null, null);
                return;
            }

            clsAndyVideo item = (clsAndyVideo) mAdapter.getItem(i);
            // Items with an empty video URL are ignored without any message.
            if (item != null && !TextUtils.isEmpty(item.getVideo())){
                Log.v("video test", item.getVideo());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(item.getVideo()), "video/*");
                mContext.startActivity(intent);
            }
        }
    };
}
