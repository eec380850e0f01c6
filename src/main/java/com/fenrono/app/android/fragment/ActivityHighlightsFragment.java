/*
 * Shows activity highlights in a list that refreshes by pulling in either direction. Pages come
 * from a web service and collect in the shared DataManager.mColActivityHighlights list. Pulling
 * down replaces that list with an empty one, so the next fetch starts at offset 0. Pulling up
 * keeps it, so its size becomes the next offset. GetDataTask fetches in the background, appends,
 * re-sorts by date and creates or refreshes the adapter. Tapping a row opens a detail fragment
 * over this one.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.ActivityHighlightADT;
import com.fenrono.app.android.dbclass.clsActivityHighlight;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.PageSize;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.NewsWSHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class ActivityHighlightsFragment extends AWCFragment
{
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private ActivityHighlightADT mAdapter;
	private TextView txtNoData;
	private ProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mBaseView = inflater.inflate(R.layout.f_activity_highlight, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 获取视图
	 */
	@Override
	protected void findView()
	{
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView);
		txtNoData = (TextView) mBaseView.findViewById(R.id.txtNoData);
		mPullRefreshListView = (PullToRefreshListView) mBaseView.findViewById(R.id.listView1);
		// The wrapper holds an inner ListView; the adapter, empty view and click listener all go
		// on that inner list.
		listView = mPullRefreshListView.getRefreshableView();
	}

	/**
	 * 显示视图
	 */
	@Override
	protected void setupView()
	{
		// 设置标题栏
		titleBarView.setTitle(R.string.activity_highlights);
		titleBarView.setupImgBarLeft(View.VISIBLE, menuClickListener);
		titleBarView.setupImgBarRight(View.GONE, null);

		/* 设置列表 */
		listView.setEmptyView(txtNoData);
		listView.setOnItemClickListener(mItemClickListener);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)// 下拉刷新
			{
				// 网络状态 3 表示无网络
				if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE)
				{
					// No task will run to end the refresh, so the pull indicator is stopped here.
					mPullRefreshListView.onRefreshComplete();
					SystemMethod.showNoNetwordToast(mContext);
				}
				else
				{
					// Resetting the shared list makes its size 0, so the page request restarts
					// from the first item. The adapter only picks up the new list when results
					// arrive.
					DataManager.mColActivityHighlights = new ArrayList<clsActivityHighlight>();
					new GetDataTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)// 上拉刷新
			{
				if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE)
				{
					mPullRefreshListView.onRefreshComplete();
					SystemMethod.showNoNetwordToast(mContext);
				}
				else
				{
					// The list is kept, so its current size is the offset of the next page.
					new GetDataTask().execute();
				}
			}
		});

		/* 新建一个progressDialog对象 */
		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);

		/* 载入活动花絮 */
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE)
		{
			SystemMethod.showNoNetwordToast(mContext);
		}
		else
		{
			// A shared list already filled earlier is shown directly, with no fetch and no dialog.
			if (DataManager.mColActivityHighlights != null && DataManager.mColActivityHighlights.size() > 0)
			{
				/* 新建adapter实例 */
				mAdapter = new ActivityHighlightADT(mContext, DataManager.mColActivityHighlights);
				listView.setAdapter(mAdapter);
			}
			else
			{
				DataManager.mColActivityHighlights = new ArrayList<clsActivityHighlight>();

				mDialog.show();
				// The argument 0 is not read; the offset comes from the shared list's size, which
				// is 0 just after the reset above.
				new GetDataTask().execute(0);
			}
		}

	}

	public AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Subtracts one from the list position to map it onto the adapter's index, which
			// relies on exactly one row sitting ahead of the data rows.
			clsActivityHighlight mActive = mAdapter.getItem(position - 1);
			if (mActive != null)
			{
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				ActivityHighlightDetailFragment fragment = new ActivityHighlightDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("clsActivityHighlight", mActive);
				fragment.setArguments(bundle);
				ft.add(R.id.lyFragment, fragment);
				// The list is hidden rather than replaced, so it keeps its state. The back-stack
				// entry lets Back remove the detail and reveal the list again.
				ft.hide(ActivityHighlightsFragment.this);
				ft.addToBackStack("");
				ft.commit();
			}
		}
	};

	@Override
	protected void setLevel()
	{
		mBaseActivity.setLevel(0, this);
	}

	private class GetDataTask extends AsyncTask<Integer, Void, List<clsActivityHighlight>>
	{

		@Override
		protected List<clsActivityHighlight> doInBackground(Integer... params)
		{
			List<clsActivityHighlight> result = null;
			NewsWSHelper mClsNewsWSHelper = new NewsWSHelper(mContext);
			// Asks for one page of PageSize.PAGE_SIZE items from the current list size onward. For
			// example, with 20 items loaded the request starts at offset 20.
			result = mClsNewsWSHelper.getActivitiesHighlight(PageSize.PAGE_SIZE, DataManager.mColActivityHighlights.size(), 1, 0, "", UserKeeper.getLoginID(mContext));
			return result;
		}

		@Override
		protected void onPostExecute(List<clsActivityHighlight> result)
		{
			// The dialog is only shown for the first load, so it is dismissed only when it is
			// showing.
			if (mDialog.isShowing())
			{
				mDialog.dismiss();
			}
			// Stops the pull indicator whichever direction started the task.
			mPullRefreshListView.onRefreshComplete();

			// A null or empty result leaves the shared list and the adapter as they were.
			if (result != null && result.size() > 0)
			{
				/* 加入群聚 */
				DataManager.mColActivityHighlights.addAll(result);

				// The whole list is re-sorted after each append, so a new page mixes into date
				// order instead of trailing the old items.
				Collections.sort(DataManager.mColActivityHighlights, clsActivityHighlight.SORT_BY_DATE);

				/* 设置adapter给list */
				if (mAdapter == null)
				{
					mAdapter = new ActivityHighlightADT(mContext, DataManager.mColActivityHighlights);
					listView.setAdapter(mAdapter);
				}
				else
				{
					mAdapter.setData(DataManager.mColActivityHighlights);
					mAdapter.notifyDataSetChanged();
				}

			}
		}
	}

}
