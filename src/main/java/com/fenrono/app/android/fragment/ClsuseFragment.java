/*
 * Shows a rules page in a WebView under a title bar with a back button, with a progress bar
 * visible while a page loads. onCreateView stores the inflated layout in mBaseView before
 * deferring to the AWCFragment base, and findView and setupView read views from that field.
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

public class ClsuseFragment extends AWCFragment {

	private WebView webview;
	private ProgressBar mProgressbar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView reads views from mBaseView, so it must be set before the base class runs.
		mBaseView = inflater.inflate(R.layout.fragment_clsuse, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void findView() {
		this.titleBarView = (TitleBarView) mBaseView
				.findViewById(R.id.titleBarView1);

		webview = (WebView) mBaseView.findViewById(R.id.webview);
		mProgressbar = (ProgressBar) mBaseView.findViewById(R.id.progressBar1);

		// The bar turns visible on onPageStarted and hidden on onPageFinished, so it spans each
		// page load.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressbar.setVisibility(View.GONE);
			}
		});
		// JavaScript is enabled before loadUrl in setupView, so the page's scripts run on first
		// load.
		webview.getSettings().setJavaScriptEnabled(true);

	}

	@Override
	protected void setupView() {

		titleBarView.setTitle(R.string.str_rule);
		titleBarView.setupImgBarLeft(0,R.drawable.awc_back,backClickListener);
		// The address comes from a string resource, so it can change without code edits.
		String url = getString(R.string.tandc_url);
		webview.loadUrl(url);
	}

}
