/*
 * Shows a page from a URL under a title bar with a Back button. getFragment stores the title and
 * URL in the arguments under "TITLE" and "URL", and setupView reads them back, so the fragment
 * needs those arguments before it is displayed. findView sets up the web view first: a
 * WebViewClient shows the progress bar while a page loads and hides it when the page finishes, and
 * JavaScript is turned on. setupView then sets the title and starts loading the URL.
 */
package com.fenrono.app.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenrono.app.android.R;
import com.fenrono.app.android.view.TitleBarView;

public class TitleWithWebviewFragment extends AWCFragment {
	
	private WebView webview;
	private ProgressBar mProgressbar;
	
	/**
	 * Builds the fragment with its arguments, so callers do not have to know the argument keys.
	 */
	public static TitleWithWebviewFragment getFragment(String Title,String URL)
	{
		TitleWithWebviewFragment mFrag = new TitleWithWebviewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TITLE", Title);
		bundle.putString("URL", URL);
		mFrag.setArguments(bundle);
		
		return mFrag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_clsuse, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}
	
	@Override
	protected void findView() {
		titleBarView = (TitleBarView)mBaseView.findViewById(R.id.titleBarView1);
		webview = (WebView) mBaseView.findViewById(R.id.webview);
        mProgressbar = (ProgressBar) mBaseView.findViewById(R.id.progressBar1);
        
        // Setting a WebViewClient also keeps link navigation inside this web view instead of
        // handing it to an external browser.
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Each new page, including a redirect or a followed link, makes the bar visible
                // again until its own finish callback.
                mProgressbar.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                mProgressbar.setVisibility(View.GONE);
            }
        });
        // 設定Javascrip
        // 這邊僅開啟
        webview.getSettings().setJavaScriptEnabled(true);
		
	} 
	
	@Override
	protected void setupView() {

		// getArguments returns null unless arguments were set, as getFragment does.
		String title = getArguments().getString("TITLE");
		String url = getArguments().getString("URL");
		
		//建立標題列
		titleBarView.setTitle(title);
		//設定返回
		titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);

		webview.loadUrl(url);
	}
}
