/*
 * Displays web content in a video-capable web view, taking a URL, a title and a type from the
 * fragment arguments. Type 0 loads the argument as a URL, and any other type loads it as an HTML
 * string. Before loading, the site's host is switched between http and https according to a
 * configuration flag. The chrome client hides the progress bar at full progress and toggles window
 * fullscreen when a video enters or leaves fullscreen. onBackPress, which the title bar's back
 * icon also calls, either pops the screen or swaps in a login or home screen, depending on the
 * type.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenrono.app.android.R;
import com.fenrono.app.android.bloghelper.PhotoViewerActivity;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.OnBackPress;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.utils.CommonUtils;
import com.fenrono.app.android.utils.CookiesHepler;
import com.fenrono.app.android.utils.VideoEnabledWebChromeClient;
import com.fenrono.app.android.utils.VideoEnabledWebView;
import com.fenrono.app.android.view.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends AWCFragment implements OnBackPress {
    private VideoEnabledWebView webView;
    private ProgressBar progressBar1;
    /**
     * Holds a URL for type 0 and HTML markup for other types. Both arrive under the "Url" key.
     */
    private String mUrl = "";
    private String mTitle = "";

    /**
     * 0 means mUrl is loaded as a page address. The value also chooses the back behaviour in
     * onBackPress.
     */
    private int mType = 0;
    private VideoEnabledWebChromeClient webChromeClient;

    /**
     * Type code that, like 0, makes back simply pop this screen.
     */
    public static final int TYPE_ONLINE_SHOP = 99;

    /**
     * 建構子.
     */
    public WebViewFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.f_webview, container, false);
        Bundle b = getArguments();
        // With no arguments, the empty-string defaults and type 0 stay in place.
        if (b != null) {
            mUrl = b.getString("Url");
            mTitle = b.getString("Title");
            mType = b.getInt("Type", 0);
            Log.d("TAG", "222222222=" + mUrl);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1, this);

    }

    @Override
    protected void findView() {

        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);

        webView = (VideoEnabledWebView) mBaseView.findViewById(R.id.webView1);
        progressBar1 = (ProgressBar) mBaseView.findViewById(R.id.progressBar1);
    }

    @Override
    protected void setupView() {

        titleBarView.setTitle(mTitle);
        titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
        titleBarView.setupImgBarRight(View.GONE, null);
        mLeftMenuView.menu.addIgnoredView(webView);

        WebSettings settings = webView.getSettings();
        // Pages get JavaScript, geolocation, DOM storage and database storage, and script may open
        // new windows without a user gesture.
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLightTouchEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDatabaseEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // clearCache(true) also deletes disk files, and the cache is shared by the app's web
        // views, so every web view starts from an empty cache each time this screen is set up.
        webView.clearCache(true);
        webView.setHorizontalScrollBarEnabled(false);// 水平不顯示
        webView.setVerticalScrollBarEnabled(false); // 垂直不顯示
        webView.setHapticFeedbackEnabled(false);

        webView.setWebViewClient(webViewClient);
        AppLog.d(mUrl);

        if (Configure.mobile_appication_https) {
            mUrl = mUrl.replace("http://www.fanclub.example", "https://www.fanclub.example");
        } else {
            mUrl = mUrl.replace("https://www.fanclub.example", "http://www.fanclub.example");
        }

        if (mType == 0) {
            webView.loadUrl(mUrl);
        } else {
            // With a null base URL the markup is treated as loaded from about:blank.
            webView.loadDataWithBaseURL(null, mUrl, "text/html", "utf-8", null);
        }

        // Links followed in the page load in this same view and are reported as handled, so no
        // outside app opens them.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        View nonVideoLayout = mBaseView.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) mBaseView.findViewById(R.id.videoLayout);
        // This override does not call super. Its only effect is to hide the bar once progress
        // reaches 100.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, progressBar1, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    progressBar1.setVisibility(View.GONE);
                }
            }
        };

        // Flags are added with |= and removed with &= ~ so any other window flags already set are
        // kept. Entering fullscreen also keeps the screen on during playback.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onBackPress() {
        // Types 0 and TYPE_ONLINE_SHOP close the keyboard and leave through the activity's back
        // handling. Type 1 replaces this screen with the login screen, and every other type
        // replaces it with the home screen.
        if (mType == 0 || mType == TYPE_ONLINE_SHOP) {
            SystemMethod.hideSoftInput(mContext);
            mBaseActivity.onBackPressed();
        } else if (mType == 1) {
            // commitAllowingStateLoss lets the replacement run even after the activity has saved
            // its state. If that state is later restored, the change can be lost.
            ft = fm.beginTransaction();
            LoginFragment newLoginFragment = new LoginFragment();
            ft.replace(R.id.lyFragment, newLoginFragment).commitAllowingStateLoss();
        } else {
            ft = fm.beginTransaction();
            HomeFragment newHomeFragment = new HomeFragment();
            ft.replace(R.id.lyFragment, newHomeFragment, "HomeFragment").commitAllowingStateLoss();
        }
    }


    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPress();
        }
    };

    /**
     * Set false by onPageStarted and true by onPageFinished, so it is true only between a finished
     * load and the next start.
     */
    protected boolean isPageReady = false;
    WebViewClient webViewClient = new WebViewClient() {
        private boolean noOtherUrlCanGo = false;

        @SuppressWarnings("deprecation")
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLog.d("onPageStarted : " + url);
            progressBar1.setVisibility(View.VISIBLE);
            isPageReady = false;

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            AppLog.d("## onLoadResource " + url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            AppLog.d("## shouldInterceptRequest " + url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLog.d("onPageFinished");
            CookiesHepler.flushCookies();

            isPageReady = true;
            noOtherUrlCanGo = true;
            progressBar1.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.d("shouldOverrideUrlLoading : " + url);
            // getQueryParameter returns null when there is no browser parameter. The comparison
            // ignores case, so "?browser=NoWebView" also opens the external browser.
            String flag = Uri.parse(url).getQueryParameter("browser");
            if (null != flag && flag.equalsIgnoreCase("nowebview")) {
                SystemMethod.openWebsite(view.getContext(), url);
                return true;
            } else if (url.toLowerCase().contains("concert.artist.example")) {
                SystemMethod.openWebsite(view.getContext(), url);
                return true;
            } else if (url.toLowerCase().contains("addthis.com")) {
                SystemMethod.openWebsite(view.getContext(), url);
                return true;
            } else if (url.toLowerCase().contains("awc618:login")) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(R.string.str_not_login)
                        .setPositiveButton(R.string.str_not_login_ok, null)
                        .show();
                return true;
            } else if (url.endsWith(".pdf")) {
                try {
                    String pdfUrl = "http://docs.google.com/viewer?url=" + URLEncoder.encode(url, "UTF-8");
                    SystemMethod.openWebsite(view.getContext(), pdfUrl);
                    return true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")) {
                // The photo viewer gets a one-element array holding just this image URL.
                PhotoViewerActivity.openPhotoViewer(view.getContext(), new String[]{url});
                return true;
            }
            // Every link not matched above loads in this view with the headers from
            // getCustomHeaders. Returning true tells the view that this method handled the load.
            view.loadUrl(url, getCustomHeaders());
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the bar so that a failed load does not leave it showing.
            progressBar1.setVisibility(View.GONE);
        }
    };

    /**
     * Builds a new map on each call, holding three headers that give the app name, the app version
     * and the device OS.
     */
    private Map<String, String> getCustomHeaders() {
        Map<String, String> customHeader = new HashMap<String, String>();
        customHeader.put("App-Name", "AWC618");
        customHeader.put("App-Version", CommonUtils.getAppVersionName());
        customHeader.put("Device-OS", "android");
        return customHeader;
    }
}
