/*
 * A pull-to-refresh list of clsEvent items held in the static DataManager.mColEvents. Pages are
 * fetched through NewsWSHelper.getMemberEvents, using the current list size as the offset. show()
 * loads once per instance: it reuses a non-empty shared list, or else resets the list and fetches
 * it behind a progress dialog. Pulling down resets the list and fetches from offset 0; pulling up
 * fetches from the current size to append. GetDataTask merges results, skipping IDs already
 * present, sorts them by SORT_BY_DATE and refreshes the adapter. Tapping a row opens an
 * EventDetalFragment over mFragment, so setFragment must be called before any click.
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
import com.fenrono.app.android.adt.EventADT;
import com.fenrono.app.android.dbclass.clsEvent;
import com.fenrono.app.android.fragment.EventDetalFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.webservice.NewsWSHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class EventLayout extends RelativeLayout {

	private Context mContext;
	private Fragment mFragment;
	private ProgressDialog mDialog;
	private EventADT mAdapter;

	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private TextView txtNoData;
	/**
	 * Set to true after the first show() even when there was no network, so later show() calls
	 * never retry. Only the pull gestures fetch again.
	 */
	private boolean isSetData = false;

	public EventLayout(Context context) {
		super(context);
		CreateViews();
	}

	public EventLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateViews();
	}

	public EventLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CreateViews();
	}

	private void CreateViews() {
		mContext = getContext();

		LayoutInflater.from(mContext).inflate(R.layout.layout_newsletter, this);

		findView();
		setupView();
	}

	private void findView() {
		txtNoData = (TextView) findViewById(R.id.txtNoData);
		txtNoData.setText(R.string.no_data);
		txtNoData.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		listView = mPullRefreshListView.getRefreshableView();
	}

	private void setupView() {
		listView.setEmptyView(txtNoData);
		listView.setOnItemClickListener(mItemClickListener);
		// BOTH enables the pull-down (restart) and pull-up (append) gestures handled below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
							mPullRefreshListView.onRefreshComplete();
							SystemMethod.showNoNetwordToast(mContext);
						} else {
							// Replacing the shared list makes the fetch offset 0. The adapter
							// keeps the old list until onPostExecute hands it the new one.
							DataManager.mColEvents = new ArrayList<clsEvent>();
							new GetDataTask().execute();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
							mPullRefreshListView.onRefreshComplete();
							SystemMethod.showNoNetwordToast(mContext);
						} else {
							new GetDataTask().execute();

						}
					}
				});

		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);

		show();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracting one maps list position to adapter index, treating position 0 as a row
			// ahead of the data; tapping position 1 opens the first event.
			clsEvent mEvent = mAdapter.getItem(position - 1);
			if (mEvent != null) {
				FragmentTransaction ft = mFragment.getFragmentManager()
						.beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				EventDetalFragment nf = new EventDetalFragment();
				Bundle data = new Bundle();
				data.putParcelable("clsEvent", mEvent);
				nf.setArguments(data);
				ft.add(R.id.lyFragment, nf, "EventDetalFragment");
				ft.hide(mFragment);
				// The back-stack entry lets Back remove the detail and show mFragment again. Plain
				// commit() throws if it runs after the activity state is saved.
				ft.addToBackStack("");
				ft.commit();
			}
		}
	};

	public void show() {
		AppLog.d("### SHOW");
		setVisibility(View.VISIBLE);

		if (isSetData) {
			return;
		}

		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
			SystemMethod.showNoNetwordToast(mContext);
		} else {

			if (DataManager.mColEvents != null
					&& DataManager.mColEvents.size() > 0) {
				mAdapter = new EventADT(mContext, DataManager.mColEvents);
				listView.setAdapter(mAdapter);
			} else {
				DataManager.mColEvents = new ArrayList<clsEvent>();
				mDialog.show();
				// The 0 passed here is never read. doInBackground takes the offset from the list
				// size, which is 0 after the reset above.
				new GetDataTask().execute(0);
			}
		}
		isSetData = true;

	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setFragment(Fragment f) {
		mFragment = f;
	}

	private class GetDataTask extends AsyncTask<Integer, Void, List<clsEvent>> {

		@Override
		protected List<clsEvent> doInBackground(Integer... params) {
			// The shared list can still be null if nothing has created it yet, and its size is
			// needed as the offset.
			if (DataManager.mColEvents == null) {
				DataManager.mColEvents = new ArrayList<clsEvent>();
			}

			NewsWSHelper mNewsWSHelper = new NewsWSHelper(mContext);
			// With 20 events already held, this requests events starting at offset 20.
			List<clsEvent> lastList = mNewsWSHelper.getMemberEvents(DataManager.mColEvents.size());
			return lastList;
		}

		@Override
		protected void onPostExecute(List<clsEvent> result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mPullRefreshListView.onRefreshComplete();
			txtNoData.setVisibility(View.GONE);

			// Duplicates are found by comparing IDs against every held item. With held IDs A and B
			// and a result of B and C, only C is added, and the whole list is then sorted by date.
			if (result != null && result.size() > 0) {
				for (clsEvent e : result) {
					boolean isExits = false;
					for (clsEvent item : DataManager.mColEvents) {
						isExits = item.getID().equals(e.getID());
						if (isExits) {
							break;
						}
					}
					if (!isExits) {
						DataManager.mColEvents.add(e);
					}
				}
				Collections.sort(DataManager.mColEvents, clsEvent.SORT_BY_DATE);
				// The first data creates the adapter; later pages reuse it and notify it of the
				// merged list.
				if (mAdapter == null) {
					mAdapter = new EventADT(mContext, DataManager.mColEvents);
					listView.setAdapter(mAdapter);
				} else {
					mAdapter.setData(DataManager.mColEvents);
					mAdapter.notifyDataSetChanged();
				}
			} else if (mAdapter == null || mAdapter.getCount() == 0) {
				txtNoData.setVisibility(View.VISIBLE);
			}

		}
	}
}
