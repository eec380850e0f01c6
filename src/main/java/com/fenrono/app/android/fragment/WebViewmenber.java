/*
 * Shows an online registration screen by rendering an HTML string, passed under the "html"
 * argument, in a plain web view. Links tapped in the page load in the same view. A progress bar
 * appears when a page starts and disappears when it finishes or when progress reaches 100. The
 * title bar's back icon is wired to backClickListener.
 */
package com.fenrono.app.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenrono.app.android.R;
import com.fenrono.app.android.view.TitleBarView;

public class WebViewmenber extends AWCFragment {


    private WebView webview;
    private ProgressBar progressbar;
    /**
     * Holds the markup read from the "html" argument and stays empty when there are no arguments.
     */
    private String url = "";

    /**
     * 建構子.
     */
    public WebViewmenber() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_webview, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("html");
            Log.d("TGA", "url = " + url);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1, this);
    }


    @Override
    protected void findView() {
        progressbar = (ProgressBar) mBaseView.findViewById(R.id.progressbar);
        webview = (WebView) mBaseView.findViewById(R.id.webview);
        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);

    }

    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.str_onlineRegistration);
        titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);//使用JavaScript要打开
        settings.setBuiltInZoomControls(false);//设置是否显示缩放按钮，默认false
        settings.setLightTouchEnabled(true);//增加触摸效果
        settings.setSupportZoom(true);//是否支持缩放，默认true
        webview.setHapticFeedbackEnabled(false);//关闭触感反馈

        // A wide viewport together with overview mode lays the page out at its declared width and
        // then zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");//设置默认编码;
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The markup is rendered with a null base URL, so it is treated as loaded from
        // about:blank.
        webview.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//当页面中有链接时，点击跳转事件
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {  //当页面结束时，进度条消失
                progressbar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) { //当开始载入页面时，显示进度条
                progressbar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override //当网页加载进度变化时，进度条进度也变化
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar at 100 even if onPageFinished has not run yet. The bar's progress
                // value itself is never set.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                }
            }

        });

    }

}
