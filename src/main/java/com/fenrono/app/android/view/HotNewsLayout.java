/*
 * A RelativeLayout that inflates a hot-news screen combining a pull-to-refresh web page, a row of
 * category tabs and a pull-to-refresh news list. show() loads the page for the "news" category
 * once. Each tab switches mCategory, loads that category's page and clears the list. Pulling the
 * list runs GetDataTask, which fetches items in the background, merges and date-sorts them, stores
 * them through DataManager and rebinds the adapter. Tapping an item opens a detail fragment over
 * the host fragment, so setFragment must be called first.
 */
package com.fenrono.app.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.fenrono.app.android.adt.HotNewsADT;
import com.fenrono.app.android.dbclass.clsNews;
import com.fenrono.app.android.fragment.HotNewsDetalFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.CookiesHepler;
import com.fenrono.app.android.webservice.NewsWSHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class HotNewsLayout extends RelativeLayout {

	private Context mContext;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private HotNewsADT mAdapter;
	private ProgressDialog mDialog;
	private ProgressBar mProgressbar;
	/**
	 * Shared by GetDataTask and the adapter. Pull-down and tab switches replace it with a new
	 * empty list. Pull-up keeps it, so its size becomes the offset of the next fetch.
	 */
	private List<clsNews>mColNews = new ArrayList<clsNews>();
	private PullToRefreshWebView mWebView;
	private LinearLayout lyCategory;
	private TextView tabAll, tabMovie,tabMusic,tabMagazine,tabOther,txtNoData;
	/**
	 * Opaque ARGB colours: ORANGE marks the selected tab and BLACK the others.
	 */
	private final int ORANGE = 0xFFFF9800, BLACK = 0xFF000000;
	/**
	 * Set on the first show() even when there is no network, so every later show() returns early
	 * without loading anything.
	 */
	private boolean isSetData=false;
	private Fragment mFragment;

	/**
	 * Category key sent to the web service, used as the DataManager key and passed to the detail
	 * fragment. Each value matches one tab in resetCatgory.
	 */
	private String mCategory = "news";
	
	public HotNewsLayout(Context context) {
		super(context);
		CreateViews();
	}
	
	public HotNewsLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		CreateViews();
	}
	
	public HotNewsLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		CreateViews();
	}

	/**
	 * All three constructors end here. Inflation must come before findView, because the lookups
	 * search the inflated children.
	 */
	private void CreateViews()
	{
		mContext = getContext();
		LayoutInflater.from(mContext).inflate(R.layout.layout_hot_news, this);
		findView();
		setupView();
	}
	
	private void findView()
	{
		mProgressbar=(ProgressBar)this.findViewById(R.id.hotnews_progressbar);
		mWebView=(PullToRefreshWebView)this.findViewById(R.id.pullToRefreshWebView);
		lyCategory=(LinearLayout)findViewById(R.id.lyCategory);
		tabAll=(TextView)findViewById(R.id.tabAll);
		tabMovie=(TextView)findViewById(R.id.tabMovie);
		tabMusic=(TextView)findViewById(R.id.tabMusic);
		tabMagazine=(TextView)findViewById(R.id.tabMagazine);
		tabOther=(TextView)findViewById(R.id.tabOther);
		txtNoData=(TextView)findViewById(R.id.txtNoData);
		mPullRefreshListView = ((PullToRefreshListView) findViewById(R.id.listView1));
		listView = mPullRefreshListView.getRefreshableView();
	}
	
	private void setupView()
	{
		// Starts the web view's refresh indicator before any page has been requested.
		mWebView.setRefreshing();
		webviewSetting(mWebView.getRefreshableView());
		// txtNoData is shown in place of the list whenever the adapter is missing or has no rows.
		listView.setEmptyView(txtNoData);
		listView.setOnItemClickListener(mItemClickListener);

		// BOTH enables pull-down (reload from the start) and pull-up (load more).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network, onRefreshComplete is still needed, or the indicator keeps
				// spinning.
				if(NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE)
				{
					mPullRefreshListView.onRefreshComplete();
					SystemMethod.showNoNetwordToast(mContext);
				}
				else
				{
					// A fresh list makes the fetch offset 0, so results replace the old items. For
					// example, with 20 items shown, pull-down asks from 0 while pull-up asks from
					// 20.
					mColNews = new ArrayList<clsNews>();					
					new GetDataTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE)
				{
					mPullRefreshListView.onRefreshComplete();
					SystemMethod.showNoNetwordToast(mContext);
				}
				else
					new GetDataTask().execute();
			}
		});		
		
		tabAll.setOnClickListener(categoryTabListener);
		tabMovie.setOnClickListener(categoryTabListener);
		tabMusic.setOnClickListener(categoryTabListener);
		tabMagazine.setOnClickListener(categoryTabListener);
		tabOther.setOnClickListener(categoryTabListener);
		
		// Nothing here shows this dialog; onPostExecute only dismisses it if it is already
		// showing.
		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
	}
	
	public void show()
	{
		setVisibility(View.VISIBLE);
		if(isSetData)
			return;
		if(NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE)
			SystemMethod.showNoNetwordToast(mContext);
		else
		{
			mCategory="news";
			setupLyCategory();
			// The URL is built as host + "/" + a path held in a string resource.
			goUrl(Configure.HOST+"/"+getContext().getString(R.string.newinfo_news_all_url));
		}
		
		isSetData=true;
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}
	
	public void setFragment(Fragment mFragment)
	{
		this.mFragment = mFragment;
	}
	
	private void setupLyCategory()
	{
		resetCatgory();		
	}
	
	/**
	 * For each known category exactly one tab turns orange; an unmatched value leaves every colour
	 * as it was.
	 */
	private void resetCatgory() {
		if(mCategory.equals("news"))
		{
			tabAll.setTextColor(ORANGE);
			tabMovie.setTextColor(BLACK);
			tabMusic.setTextColor(BLACK);
			tabMagazine.setTextColor(BLACK);
			tabOther.setTextColor(BLACK);
		}
		else if(mCategory.equals("news_movie"))
		{
			tabAll.setTextColor(BLACK);
			tabMovie.setTextColor(ORANGE);
			tabMusic.setTextColor(BLACK);
			tabMagazine.setTextColor(BLACK);
			tabOther.setTextColor(BLACK);
		}
		else if(mCategory.equals("news_music"))
		{
			tabAll.setTextColor(BLACK);
			tabMovie.setTextColor(BLACK);
			tabMusic.setTextColor(ORANGE);
			tabMagazine.setTextColor(BLACK);
			tabOther.setTextColor(BLACK);
		}
		else if(mCategory.equals("news_magazine"))
		{
			tabAll.setTextColor(BLACK);
			tabMovie.setTextColor(BLACK);
			tabMusic.setTextColor(BLACK);
			tabMagazine.setTextColor(ORANGE);
			tabOther.setTextColor(BLACK);
		}
		else if(mCategory.equals("news_other"))
		{
			tabAll.setTextColor(BLACK);
			tabMovie.setTextColor(BLACK);
			tabMusic.setTextColor(BLACK);
			tabMagazine.setTextColor(BLACK);
			tabOther.setTextColor(ORANGE);
		}		
	}

	/**
	 * The first call creates the adapter. Later calls hand it the current mColNews, so after a tab
	 * switch the new empty list clears the visible rows.
	 */
	private void bindList()
	{
		if (mAdapter == null)
		{
			setupLyCategory();

			mAdapter = new HotNewsADT(mContext, mColNews);
			listView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.setData(mColNews);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class GetDataTask extends AsyncTask<Integer, Void, List<clsNews>> 
	{
		@Override
		protected List<clsNews> doInBackground(Integer... params)
		{
			// The offset is the current list size, read on the background thread, and is sent
			// along with the category and login ID.
			return new NewsWSHelper(mContext).getNews(mColNews.size(), mCategory, UserKeeper.getLoginID(mContext));
		}

		@Override
		protected void onPostExecute(List<clsNews> result)
		{
			// Dialog and refresh indicator are closed before the result is checked, so they stop
			// even when the fetch returns null or nothing.
			if(mDialog.isShowing())
				mDialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			
			// A null or empty result leaves the list and adapter untouched.
			if ((result != null) && (result.size() > 0))
			{
				mColNews.addAll(result);
				// The whole merged list is re-sorted, so a newly appended page mixes into date
				// order with the items already present.
				Collections.sort(mColNews, clsNews.SORT_BY_DATE);								
				DataManager.saveNewsData(mCategory, mColNews);				
				bindList();								
			}	
			
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id)
		{
			// The wrapped list reports positions one higher than the adapter index, hence pos - 1.
			clsNews item = mAdapter.getItem(pos - 1);
			if (item != null)
			{
				// Needs mFragment from setFragment. The detail fragment goes into lyFragment, the
				// host is hidden, and the back-stack entry lets Back return to it.
				FragmentTransaction fragmentTransaction = mFragment.getFragmentManager().beginTransaction();
				SystemMethod.setFragmentAnim(fragmentTransaction);
				HotNewsDetalFragment fragment = new HotNewsDetalFragment();
				Bundle arguments = new Bundle();
				arguments.putString("ID", item.getID());
				arguments.putString("Category", mCategory);
				fragment.setArguments(arguments);
				fragmentTransaction.add(R.id.lyFragment, fragment);
				fragmentTransaction.hide(mFragment);
				fragmentTransaction.addToBackStack("");
				fragmentTransaction.commit();
			}		
		}
	};
	
	private OnClickListener categoryTabListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps are ignored while a list refresh runs, so mCategory and mColNews are not
			// swapped while a fetch that reads them is in flight.
			if(mPullRefreshListView.isRefreshing())
				return;
				
			switch(v.getId())
			{
				case R.id.tabMovie:                 
					mCategory="news_movie";
					goUrl(Configure.HOST+"/" +getContext().getString(R.string.newinfo_news_movie_url));
					break;
				case R.id.tabMusic:
					mCategory="news_music";
					goUrl(Configure.HOST+"/" +getContext().getString(R.string.newinfo_news_music_url));
					break;
				case R.id.tabMagazine:
					mCategory="news_magazine";
					goUrl(Configure.HOST+"/" +getContext().getString(R.string.newinfo_news_magazine_url));
					break;
				case R.id.tabOther:
					mCategory="news_other";
					goUrl(Configure.HOST+"/" +getContext().getString(R.string.newinfo_news_other_url));
					break;
				case R.id.tabAll:
				// Any other id falls back to the all-news category.
				default:
					mCategory="news";
					goUrl(Configure.HOST+"/" +getContext().getString(R.string.newinfo_news_all_url));
					break;
			}
			
			// Emptying and rebinding drops the previous category's items; the new category's items
			// appear only after the next pull.
			mColNews = new ArrayList<clsNews>();
			bindList();
			resetCatgory();	
		}
	};
	
	protected void goUrl(String strUrl)
	{
		// The page load is skipped if the wrapper has no inner WebView.
		if(mWebView.getRefreshableView() != null)
		{
			mWebView.getRefreshableView().loadUrl(strUrl);
		}
	}
	
	/**
	 * Turns on JavaScript, DOM storage, database storage and file access, allows zoom without
	 * on-screen controls, and hides both scrollbars.
	 */
	private void webviewSetting(WebView webView){
		webView.setWebViewClient(wc);
		
		WebSettings webSettings = webView.getSettings();
		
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
		webView.setHorizontalScrollBarEnabled(false); //Set horizontal scrollbar hidden
		webView.setVerticalScrollBarEnabled(false); //Set vertical scrollbar hidden
	}
	
	/**
	 * True only between onPageFinished and the next onPageStarted.
	 */
	protected boolean isPageReady = false;

	/**
	 * Hides the WebView and shows the progress bar while a page loads, then strips parts of the
	 * page and shows it again.
	 */
	WebViewClient wc = new WebViewClient() {
		// Once the first page has loaded, further links open in a separate activity
		private boolean noOtherUrlCanGo = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLog.d("onPageStarted : " + url);
			// Cookies are flushed at both the start and the end of each page load.
			CookiesHepler.flushCookies();
			isPageReady = false;
			view.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			AppLog.d("onPageFinished");
			CookiesHepler.flushCookies();
			// Each statement runs as a javascript: URL after load, and uses the $ function that
			// the loaded page itself must provide.
			loadSepcialResourceOnPageFinished(view, "$('.bar1').hide();");
			loadSepcialResourceOnPageFinished(view, "$('#kv').hide();");
			loadSepcialResourceOnPageFinished(view,"$('.main-content div.row:first').hide()");
			loadSepcialResourceOnPageFinished(view,"$('footer').hide()");
			isPageReady = true;
			// Never reset after the first finished page. Later goUrl calls still load in place,
			// because app-initiated loadUrl calls do not pass through shouldOverrideUrlLoading,
			// but clicked links then open WebviewActivity.
			noOtherUrlCanGo = true;
			view.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLog.d("shouldOverrideUrlLoading : " + url);

			if (noOtherUrlCanGo == false) {
				view.loadUrl(url);
			} else {
				WebviewActivity.startActivity(view.getContext(), "", url);
			}
			// Returning true stops the WebView's own handling; the first branch therefore loads
			// the URL itself.
			return true;
		}

		// Load errors get no handling here; visibility changes come only from onPageStarted and
		// onPageFinished.
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

		}
	};	
	
	/**
	 * Prefixes the statement with "javascript: " so loadUrl runs it in the current page.
	 */
	protected void loadSepcialResourceOnPageFinished(WebView view, String injectJavaScriptStatment)
	{
		view.loadUrl("javascript: " + injectJavaScriptStatment);
	}
}
