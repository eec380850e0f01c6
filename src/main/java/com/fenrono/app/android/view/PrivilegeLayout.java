/*
 * Shows member privileges in two parts: a pull-to-refresh web page for the region chosen by three
 * tabs, and a pull-to-refresh list of privilege records fetched in the background. Every
 * constructor inflates the layout, binds the views and wires the listeners. The first call to
 * show() clicks the first tab, which sets the category and loads its page. List refreshes run
 * GetDataTask, which merges results into the shared DataManager.mColPrivileges without duplicate
 * IDs, sorts it and rebinds the list filtered by the current category. setFragment must be called
 * before any item click, because the detail screen is added over that fragment.
 */
package com.fenrono.app.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.WebviewActivity;
import com.fenrono.app.android.adt.PrivilegeADT;
import com.fenrono.app.android.dbclass.clsPrivilege;
import com.fenrono.app.android.fragment.PrivilegeDetalFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.utils.CookiesHepler;
import com.fenrono.app.android.webservice.NewsWSHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sanvio.libs.util.NetworkUtils;

public class PrivilegeLayout extends RelativeLayout {

	/**
	 * The selected category tab is coloured orange and the other two black; resetCatgory applies
	 * these colours.
	 */
	private final int ORANGE = 0xFFff9800;
	private final int BLACK = 0xFF000000;

	private ProgressBar mProgressbar;
	private PullToRefreshWebView mWebView;

	private Context mContext;
	private ProgressDialog mDialog;

	private LinearLayout lyCategory;
	private TextView tabHK;
	private TextView tabTW;
	private TextView tabCN;
	private TextView txtNoData;
	private ListView listView;

	private PullToRefreshListView mPullRefreshListView;
	private PrivilegeADT mAdapter;

	private Fragment mFragment;
	/**
	 * Set after the first show() even when offline, so later calls to show() never retry the first
	 * load.
	 */
	private boolean isSetData = false;
	/**
	 * 0, 1 and 2 match tabHK, tabTW and tabCN; the value picks both the highlighted tab and the
	 * records bindList keeps.
	 */
	private int mCategory = 0;

	public PrivilegeLayout(Context context) {
		super(context);
		CreateViews();
	}

	public PrivilegeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateViews();
	}

	public PrivilegeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CreateViews();
	}

	private void CreateViews() {
		mContext = getContext();
		// Inflating into this view must come before findView, since every lookup searches the
		// inflated children.
		LayoutInflater.from(mContext).inflate(R.layout.layout_privilege, this);

		findView();
		setupView();
	}

	private void findView() {
		mProgressbar = (ProgressBar) findViewById(R.id.privilege_progressbar);
		mWebView = (PullToRefreshWebView) findViewById(R.id.pullToRefreshWebView);
		lyCategory = (LinearLayout) findViewById(R.id.lyCategory);
		tabHK = (TextView) findViewById(R.id.tabHK);
		tabTW = (TextView) findViewById(R.id.tabTW);
		tabCN = (TextView) findViewById(R.id.tabCN);
		txtNoData = (TextView) findViewById(R.id.txtNoData);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		// The adapter, empty view and click listener go on the inner ListView, not on the
		// pull-to-refresh wrapper.
		listView = mPullRefreshListView.getRefreshableView();

	}

	private void setupView() {
		mWebView.setRefreshing();
		webviewSetting(mWebView.getRefreshableView());

		listView.setEmptyView(txtNoData);
		listView.setOnItemClickListener(mItemClickListener);
		// BOTH allows pulling down to reload from offset 0 and pulling up to load more from the
		// current count.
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
							// clear old data
							DataManager.mColPrivileges = new ArrayList<clsPrivilege>();
							// Replacing the shared collection first means the merge in
							// onPostExecute starts empty, so no stale records survive a reload.
							new GetDataTask().execute(0);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
							mPullRefreshListView.onRefreshComplete();
							SystemMethod.showNoNetwordToast(mContext);
						} else {
							// With no argument, doInBackground takes the offset from the adapter's
							// current count.
							new GetDataTask().execute();
						}
					}
				});

		tabHK.setOnClickListener(categoryTabListener);
		tabTW.setOnClickListener(categoryTabListener);
		tabCN.setOnClickListener(categoryTabListener);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		if (isSetData)
			return;
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
			SystemMethod.showNoNetwordToast(mContext);
		} else {
			// performClick goes through categoryTabListener, so the first show sets category 0 and
			// loads the first region's page.
			tabHK.performClick();
		}
		isSetData = true;
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	private void setupLyCategory() {
		// Assumes mPrivilegeHeads has at least three entries; an empty heading leaves the tab's
		// layout text in place.
		if (!TextUtils.isEmpty(DataManager.mPrivilegeHeads[0]))
			tabHK.setText(DataManager.mPrivilegeHeads[0]);
		if (!TextUtils.isEmpty(DataManager.mPrivilegeHeads[1]))
			tabTW.setText(DataManager.mPrivilegeHeads[1]);
		if (!TextUtils.isEmpty(DataManager.mPrivilegeHeads[2]))
			tabCN.setText(DataManager.mPrivilegeHeads[2]);

		resetCatgory();

	}

	private void resetCatgory() {
		switch (mCategory) {
		// Covers 0 and any unexpected value by highlighting the first tab.
		default:
			tabHK.setTextColor(ORANGE);
			tabTW.setTextColor(BLACK);
			tabCN.setTextColor(BLACK);
			break;
		case 1:
			tabHK.setTextColor(BLACK);
			tabTW.setTextColor(ORANGE);
			tabCN.setTextColor(BLACK);
			break;
		case 2:
			tabHK.setTextColor(BLACK);
			tabTW.setTextColor(BLACK);
			tabCN.setTextColor(ORANGE);
			break;
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is shifted down by one before lookup, so row 1 maps to adapter
			// item 0.
			clsPrivilege dm = mAdapter.getItem(position - 1);
			if (dm != null) {
				FragmentTransaction transaction = mFragment.getFragmentManager()
						.beginTransaction();
				SystemMethod.setFragmentAnim(transaction);

				Fragment fragment = new PrivilegeDetalFragment();
				Bundle args = new Bundle();
				args.putParcelable("clsPrivilege", dm);

				fragment.setArguments(args);
				// The detail fragment is added above the host, which is hidden rather than
				// removed, and the back-stack entry lets Back return to it.
				transaction.add(R.id.lyFragment, fragment);
				transaction.hide(mFragment);
				transaction.addToBackStack("");
				transaction.commit();
			}
		}
	};

	/**
	 * Filters the shared collection by mCategory; with categories [0, 1, 0] and mCategory 0 the
	 * list gets two records.
	 */
	private void bindList() {
		List<clsPrivilege> list = new ArrayList<clsPrivilege>();
		for (clsPrivilege dm : DataManager.mColPrivileges) {
			if (dm.getCategory() == mCategory) {
				list.add(dm);
			}
		}
		// The first call creates the adapter and applies the tab headings; later calls only swap
		// the data and refresh.
		if (mAdapter == null) {
			setupLyCategory();
			mAdapter = new PrivilegeADT(mContext, list);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private OnClickListener categoryTabListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tab taps are ignored while the list is refreshing.
			if (mPullRefreshListView.isRefreshing())
				return;

			switch (v.getId()) {

			case R.id.tabCN:
				mCategory = 2;
				// The page URL is the host, a slash, then the region's path from string resources.
				goUrl(Configure.HOST
						+ "/"
						+ getContext().getString(
								R.string.newinfo_mem_privilege_cn_url));
				break;
			case R.id.tabTW:
				mCategory = 1;
				goUrl(Configure.HOST
						+ "/"
						+ getContext().getString(
								R.string.newinfo_mem_privilege_tw_url));
				break;
			default:
				mCategory = 0;
				goUrl(Configure.HOST
						+ "/"
						+ getContext().getString(
								R.string.newinfo_mem_privilege_hk_url));
				break;

			}
			resetCatgory();
			// Before the first fetch there is no adapter; bindList then runs only from
			// onPostExecute.
			if (mAdapter != null)
				bindList();

		}
	};

	private class GetDataTask extends
			AsyncTask<Integer, Void, List<clsPrivilege>> {

		@Override
		protected List<clsPrivilege> doInBackground(Integer... params) {
			if (DataManager.mColPrivileges == null)
				DataManager.mColPrivileges = new ArrayList<clsPrivilege>();

			AppLog.d("## GetDataTask " + DataManager.mColPrivileges.size());

			int count = 0;

			// An explicit offset wins (0 on pull-down); otherwise the adapter's count is used,
			// e.g. 20 shown rows request getMemberPrivilege(20); otherwise 0.
			if (params.length > 0) {
				count = params[0];
			} else if (mAdapter != null) {
				count = mAdapter.getCount();
			}

			NewsWSHelper instance = new NewsWSHelper(mContext);
			return instance.getMemberPrivilege(count);
		}

		@Override
		protected void onPostExecute(List<clsPrivilege> result) {
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			if (result != null) {
				AppLog.d("## Total : " + result.size());
				for (clsPrivilege p : result) {
					AppLog.d("## " + p.getTitle());
				}
			}
			// The refresh indicator is stopped even when the result is null or empty.
			mPullRefreshListView.onRefreshComplete();

			// Each fetched record is added only if no stored record has the same ID ignoring case;
			// with stored "a1" and fetched "A1" and "c3", only "c3" is added.
			if (result != null && result.size() > 0) {
				for (clsPrivilege p : result) {
					boolean isFound = false;

					for (clsPrivilege mp : DataManager.mColPrivileges) {
						if (mp.getID().equalsIgnoreCase(p.getID())) {
							isFound = true;
							break;
						}
					}

					if (!isFound)
						DataManager.mColPrivileges.add(p);
				}

				// The merged collection is re-sorted by date before rebinding.
				Collections.sort(DataManager.mColPrivileges,
						clsPrivilege.SORT_BY_DATE);
				bindList();
			}
		}
	}

	/**
	 * False from the start of each page load until it finishes.
	 */
	protected boolean isPageReady = false;

	WebViewClient wc = new WebViewClient() {
		// once the first page has loaded, further links open in a separate activity
		private boolean noOtherUrlCanGo = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLog.d("onPageStarted : " + url);
			CookiesHepler.flushCookies();
			isPageReady = false;
			// The page stays hidden behind the progress bar until onPageFinished shows it.
			view.setVisibility(INVISIBLE);
			mProgressbar.setVisibility(VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			AppLog.d("onPageFinished");
			CookiesHepler.flushCookies();
			// Each snippet uses $, so it only hides those page parts when the loaded page provides
			// jQuery.
			loadSepcialResourceOnPageFinished(view, "$('.bar1').hide();");
			loadSepcialResourceOnPageFinished(view, "$('#kv').hide();");
			loadSepcialResourceOnPageFinished(view,
					"$('.main-content div.row:first').hide()");
			loadSepcialResourceOnPageFinished(view, "$('footer').hide()");

			isPageReady = true;
			// Tab clicks call loadUrl directly and skip shouldOverrideUrlLoading, so tabs still
			// load in place after this flag is set.
			noOtherUrlCanGo = true;
			view.setVisibility(VISIBLE);
			mProgressbar.setVisibility(GONE);
			AppLog.d("Cookies = " + CookieManager.getInstance().getCookie(url));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLog.d("shouldOverrideUrlLoading : " + url);
			// Links before the first finished load, such as redirects, load in this view; after
			// that they open in WebviewActivity. Returning true stops the WebView from loading the
			// URL itself.
			if (noOtherUrlCanGo == false) {
				view.loadUrl(url);
			} else {
				WebviewActivity.startActivity(view.getContext(), "", url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The web view was made invisible in onPageStarted and stays hidden after an error.
			mProgressbar.setVisibility(GONE);
		}

	};

	protected void goUrl(String url) {

		if (mWebView.getRefreshableView() != null) {
			mWebView.getRefreshableView().loadUrl(url);
		}

	}

	private void webviewSetting(WebView myWebView) {

		// The same client instance, and so its noOtherUrlCanGo flag, is shared by every page this
		// view loads.
		myWebView.setWebViewClient(wc);

		WebSettings webSettings = myWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setVerticalScrollBarEnabled(false);

	}

	protected void loadSepcialResourceOnPageFinished(WebView myWebView,
			String js) {
		// The script runs in the current page through a javascript: URL.
		myWebView.loadUrl("javascript: " + js);
	}

}
