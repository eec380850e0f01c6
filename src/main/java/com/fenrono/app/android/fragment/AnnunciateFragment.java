/*
 * Shows a news screen with five tabs. Three of them load pages from Configure.HOST into a
 * pull-to-refresh WebView, while the hot-news and privilege tabs hide the WebView and show a
 * native layout instead. Each tab click first resets every tab label to black through clearstatus
 * and then colours its own label orange. Pages load through goUrl and are watched by the
 * WebViewClient wc. wc hides the WebView during loading, runs jQuery snippets to hide parts of the
 * page once it finishes, and from then on sends link taps to WebviewActivity instead of loading
 * them here.
 */
package com.fenrono.app.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fenrono.app.android.R;
import com.fenrono.app.android.WebviewActivity;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.utils.CookiesHepler;
import com.fenrono.app.android.view.EventLayout;
import com.fenrono.app.android.view.HotNewsLayout;
import com.fenrono.app.android.view.NewsletterLayout;
import com.fenrono.app.android.view.NoticeLayout;
import com.fenrono.app.android.view.PrivilegeLayout;
import com.fenrono.app.android.view.TitleBarView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

@SuppressLint("SetJavaScriptEnabled")
public class AnnunciateFragment extends AWCFragment {

	public static final String TAG = "AnnunciateFragment";

	private Button btn_annunciate;
	private Button btn_activity;
	private Button btn_keypoint;
	private Button btn_favorable;
	private Button btn_meeting;
	private NewsletterLayout newsletterLayout;
	private EventLayout eventLayout;
	private PrivilegeLayout privilegeLayout;
	private NoticeLayout noticeLayout;
    private HotNewsLayout hotNewsLayout;

	/**
	 * Opaque ARGB text colours for the selected and unselected tab labels.
	 */
	private final int ORANGE = 0xffff9800;
	private final int BLACK = 0xff000000;

	private ProgressBar mProgressbar;
	private PullToRefreshWebView mPullToRefreshWebView2;
	/**
	 * The web tabs hide only the privilege and hot-news layouts, because the notice, event and
	 * newsletter layouts are hidden in setupView and no tab shows them.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_activity:
				clearstatus();
				btn_activity.setTextColor(ORANGE);
				goUrl(Configure.HOST + "/"
						+ getString(R.string.newinfo_mem_activity_url));
				privilegeLayout.hide();
                hotNewsLayout.hide();
				mPullToRefreshWebView2.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_annunciate:
				clearstatus();
				btn_annunciate.setTextColor(ORANGE);
				privilegeLayout.hide();
                hotNewsLayout.hide();
				mPullToRefreshWebView2.setVisibility(View.VISIBLE);
				goUrl(Configure.HOST + "/"
						+ getString(R.string.newinfo_mem_notice_url));
				break;
			case R.id.btn_keypoint:
				clearstatus();
				btn_keypoint.setTextColor(ORANGE);
				noticeLayout.hide();
				eventLayout.hide();
				privilegeLayout.hide();
				newsletterLayout.hide();
                // The hot-news and privilege tabs load no page; each hides the WebView and every
                // other native layout.
                hotNewsLayout.show();
                mPullToRefreshWebView2.setVisibility(View.GONE);
				break;
			case R.id.btn_metting:
				clearstatus();
				btn_meeting.setTextColor(ORANGE);
				goUrl(Configure.HOST + "/"
						+ getString(R.string.newinfo_newsletter_url));
				privilegeLayout.hide();
                hotNewsLayout.hide();
				mPullToRefreshWebView2.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_favorable:
				clearstatus();
				btn_favorable.setTextColor(ORANGE);
				noticeLayout.hide();
				eventLayout.hide();
				privilegeLayout.show();
				newsletterLayout.hide();
                hotNewsLayout.hide();
				mPullToRefreshWebView2.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mBaseView must be inflated before delegating, since findView reads every view from it.
		mBaseView = inflater.inflate(R.layout.f_annunciate, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(0, this);
	}

	@Override
	public void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
		mProgressbar = (ProgressBar)mBaseView.findViewById(R.id.annunciate_progressbar);
		// Stays hidden until wc.onPageStarted shows it for a load.
		mProgressbar.setVisibility(View.GONE);
		btn_annunciate = (Button) mBaseView.findViewById(R.id.btn_annunciate);
		btn_activity = (Button) mBaseView.findViewById(R.id.btn_activity);
		btn_keypoint = (Button) mBaseView.findViewById(R.id.btn_keypoint);
		btn_favorable = (Button) mBaseView.findViewById(R.id.btn_favorable);
		btn_meeting = (Button) mBaseView.findViewById(R.id.btn_metting);
		newsletterLayout =  (NewsletterLayout) mBaseView.findViewById(R.id.newsletterLayout);
		eventLayout = (EventLayout) mBaseView.findViewById(R.id.eventLayout);
		privilegeLayout = (PrivilegeLayout) mBaseView.findViewById(R.id.privilegeLayout);
		noticeLayout = (NoticeLayout) mBaseView.findViewById(R.id.noticeLayout);
        hotNewsLayout = (HotNewsLayout) mBaseView.findViewById(R.id.hotNewsLayout);
        mPullToRefreshWebView2 = (PullToRefreshWebView) mBaseView.findViewById(R.id.pullToRefreshWebView2);
	}

	@Override
	protected void setupView() {
		titleBarView.setTitle(R.string.str_news);
		titleBarView.setupImgBarLeft(View.VISIBLE, menuClickListener);
		titleBarView.setupImgBarRight(View.VISIBLE, homeClickListener);

		btn_annunciate.setOnClickListener(tabClickListener);
		btn_activity.setOnClickListener(tabClickListener);
		btn_keypoint.setOnClickListener(tabClickListener);
		btn_favorable.setOnClickListener(tabClickListener);
		btn_meeting.setOnClickListener(tabClickListener);
		newsletterLayout.setFragment(this);
		eventLayout.setFragment(this);
		privilegeLayout.setFragment(this);
		noticeLayout.setFragment(this);
        hotNewsLayout.setFragment(this);
		// All native layouts start hidden, so only the WebView shows for the default notice tab.
		noticeLayout.hide();
		eventLayout.hide();
		privilegeLayout.hide();
		newsletterLayout.hide();
        hotNewsLayout.hide();
		// performClick loads the notice page before webviewSetting installs wc. The goUrl below
		// loads it again once the client and settings are in place, so that load gets the hiding
		// scripts and link routing.
		btn_annunciate.performClick();
        // Puts the pull-to-refresh view into its refreshing state as the screen opens.
        mPullToRefreshWebView2.setRefreshing();
        webviewSetting(mPullToRefreshWebView2.getRefreshableView());
		goUrl(Configure.HOST + "/"
				+ getString(R.string.newinfo_mem_notice_url));
	}

	public void clearstatus() {
		btn_annunciate.setTextColor(BLACK);
		btn_activity.setTextColor(BLACK);
		btn_keypoint.setTextColor(BLACK);
		btn_favorable.setTextColor(BLACK);
		btn_meeting.setTextColor(BLACK);
	}

	/**
	 * False while a page is loading and true after it finishes, as set by wc.
	 */
	protected boolean isPageReady = false;
	/**
	 * Last URL passed to goUrl.
	 */
	private String mDefaultUrl = "";

	protected void goUrl(String url) {
        // When the refreshable WebView is null, the load is skipped and mDefaultUrl is left
        // unchanged.
        if (mPullToRefreshWebView2.getRefreshableView()!=null) {
            mPullToRefreshWebView2.getRefreshableView().loadUrl(url);
            mDefaultUrl = url;
        }
	}

	WebViewClient wc = new WebViewClient() {

		// after the first page has loaded, further links open in a separate activity
		private boolean noOtherUrlCanGo = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLog.d("onPageStarted : " + url);
			CookiesHepler.flushCookies();
			isPageReady = false;
            // Keeping the WebView invisible until onPageFinished has run the hiding scripts means
            // the page is never seen with those parts still showing.
            view.setVisibility(View.INVISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			AppLog.d("onPageFinished");
			CookiesHepler.flushCookies();
            // Each snippet uses jQuery's $, so it only takes effect on pages that provide jQuery.
            loadSepcialResourceOnPageFinished(view, "$('.bar1').hide();");
			loadSepcialResourceOnPageFinished(view, "$('#kv').hide();");
			loadSepcialResourceOnPageFinished(view, "$('.main-content div.row:first').hide()");
            loadSepcialResourceOnPageFinished(view, "$('footer').hide()");

			isPageReady = true;
			// Once set, this flag is never cleared, so after the first finished page every link
			// tap opens WebviewActivity. Tab switches still load here because goUrl calls loadUrl
			// directly and does not pass through shouldOverrideUrlLoading.
			noOtherUrlCanGo = true;
			view.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLog.d("shouldOverrideUrlLoading : " + url);
			if (!noOtherUrlCanGo) {
				view.loadUrl(url);
			} else {
				WebviewActivity.startActivity(view.getContext(), "", url);
			}
			// Returning true tells the WebView that the client has handled every navigation
			// itself, either by loading it here before the first page finishes or by handing it to
			// WebviewActivity.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only the progress bar is hidden; the WebView keeps the visibility that onPageStarted
			// gave it.
			mProgressbar.setVisibility(View.GONE);
		}
	};

	private void webviewSetting(WebView mWebView) {
		mWebView.setWebViewClient(wc);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLightTouchEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		// -1 is WebSettings.LOAD_DEFAULT, the normal cache behaviour.
		settings.setCacheMode(-1);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
	}

	// runs the given script in the loaded page
	protected void loadSepcialResourceOnPageFinished(WebView view, String url) {
		// The javascript: prefix makes loadUrl evaluate the snippet in the current page instead of
		// navigating away.
		view.loadUrl("javascript: " + url);
	}

}
