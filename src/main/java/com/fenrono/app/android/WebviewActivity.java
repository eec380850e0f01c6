/*
 * Shows one web page inside the app, with the user's saved cookies, extra app headers and a
 * language query parameter, and sends some links to other apps or screens instead. startActivity
 * picks the route for a URL, and onCreate then runs findView, which resets the cookie store and
 * loads the stored cookies, and setupView, which adds the language parameter, loads the page and
 * installs the clients. The WebViewClient field decides each in-page navigation, and the chrome
 * client handles fullscreen video and file inputs. A file chooser's callback is kept in
 * mFilePathCallback until onActivityResult answers it. An EventBus event makes the activity fetch
 * the app config again, then open the campaign or main screen and close itself.
 */
package com.fenrono.app.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenrono.app.android.bloghelper.PhotoViewerActivity;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.CommonUtils;
import com.fenrono.app.android.utils.CookiesHepler;
import com.fenrono.app.android.utils.VideoEnabledWebChromeClient;
import com.fenrono.app.android.utils.VideoEnabledWebView;
import com.fenrono.app.android.utils.bus.EventCheckConfigAgain;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;
import com.fenrono.app.android.webservice.models.AppConfigModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebviewActivity extends FragmentActivity {
    private TitleBarView titleBarView;
    private VideoEnabledWebView webview;
    private String mDefaultUrl = "";
    protected boolean isPageReady = false;
    private VideoEnabledWebChromeClient webChromeClient;

    private ProgressBar mProgressbar;

    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    /**
     * Opens the URL in one of three ways: in the outside browser if its query has
     * browser=nowebview (any case), through checkSchema if it does not start with "http", and
     * otherwise in this activity with TITLE and URL extras. If parsing or the query lookup throws,
     * it returns without opening anything.
     */
    public static void startActivity(Context con, String title, String url) {
        try {
            // An opaque URI such as "mailto:x" has no query, so it skips this check and goes on to
            // checkSchema below.
            Uri parsedUri = Uri.parse(url);
            String browserType = parsedUri.isHierarchical() ? parsedUri.getQueryParameter("browser") : null;
            if (browserType != null && browserType.equalsIgnoreCase("nowebview")) {
                SystemMethod.openWebsite(con, url);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (checkSchema(url, con)) return;

        Intent it = new Intent(con, WebviewActivity.class);
        it.putExtra("TITLE", title);
        it.putExtra("URL", url);

        con.startActivity(it);
    }

    /**
     * Case-insensitive substring test where null counts as the empty string, so contains("abc",
     * null) and contains(null, "") are both true.
     */
    public boolean contains(String where, String what) {
        if (where == null) {
            where = "";
        }
        if (what == null) {
            what = "";
        }
        return where.toLowerCase().contains(what.toLowerCase());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CookiesHepler.flushCookies();
        setContentView(R.layout.fragment_clsuse);
        findView();
        setupView();
        // Must stay paired with the unregister in onDestroy so onEventMessage gets events only
        // while this activity exists.
        EventBus.getDefault().register(this);
    }

    protected void findView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBarView1);
        webview = (VideoEnabledWebView) findViewById(R.id.webview);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webview, true);
        }
        cookieManager.setAcceptCookie(true);
        // Empties the WebView cookie store before the saved user cookies are added, so the page
        // sees only the stored session and none left from earlier pages.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieManager.removeExpiredCookie();

        // Load Cookie
        UserKeeper.getUserCookie(getBaseContext());
        // Each saved cookie string is set on the site's https origin and flushed at once, so it is
        // written before setupView starts loading.
        for (String cookie : UserKeeper.getUserCookie(getBaseContext())) {
            AppLog.d("## Set Cookie");
            cookieManager.setCookie("https://www.fanclub-site.example", cookie);
            CookiesHepler.flushCookies();
        }
        mProgressbar = (ProgressBar) findViewById(R.id.progressBar1);
    }

    protected void setupView() {
        Bundle b = getIntent().getExtras();
        // Needs the TITLE and URL extras that startActivity puts in; getExtras returns null for an
        // intent with no extras.
        String title = b.getString("TITLE");
        String url = b.getString("URL");

        titleBarView.setTitle(title);
        titleBarView.setupImgBarLeft(0, R.drawable.awc_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebviewActivity.this.finish();
            }
        });
        AppLog.d("###" + url);
        if (!contains(url, "lang=")) {
            if (contains(url, "?")) {
                url = url + "&lang=" + LanguageSetting.getWPLanguage();
            } else {
                url = url + "?lang=" + LanguageSetting.getWPLanguage();
            }
        }
        AppLog.d("###" + url);
        goUrl(url);
        webview.setWebViewClient(wc);
        webviewSetting(webview);
    }

    /**
     * Returns false only when the URL starts with "http" (case-sensitive, so https also counts).
     * For any other URL it takes over: it fires ACTION_VIEW if some activity can handle it, shows
     * a toast if none can, and returns true in both cases so the caller stops.
     */
    public static boolean checkSchema(String url, Context context) {
        if (!url.startsWith("http")) {
            boolean isAppInstalled = false;
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            final PackageManager packageManager = context.getPackageManager();
            List listAppInstalled = packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
            if (listAppInstalled.size() > 0) {
                isAppInstalled = true;
            }
            if (isAppInstalled) {
                context.startActivity(it);
            } else {
                Toast.makeText(context, R.string.no_this_application, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * mDefaultUrl changes only when a load is really started; with a null webview nothing happens.
     */
    protected void goUrl(String url) {
        if (webview != null) {
            webview.loadUrl(url, getCustomHeaders());

            mDefaultUrl = url;
        }
    }

    /**
     * The order of the checks in shouldOverrideUrlLoading matters: browser=nowebview first, then
     * app schemes, listed hosts, the login marker, PDFs, images, and last a load in place.
     */
    WebViewClient wc = new WebViewClient() {
        private boolean noOtherUrlCanGo = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLog.d("onPageStarted : " + url);
            CookiesHepler.flushCookies();
            // The progress bar is shown here and hidden in onPageFinished or onReceivedError.
            // isPageReady stays false until a page finishes.
            mProgressbar.setVisibility(View.VISIBLE);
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
            mProgressbar.setVisibility(View.GONE);
            AppLog.d("Cookies present = " + (CookieManager.getInstance().getCookie(url) != null));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.d("shouldOverrideUrlLoading : " + url);

            // getQueryParameter throws UnsupportedOperationException for opaque URIs such as
            // "mailto:x", so those skip this check and go on to the ones below.
            try {
                String browseType = Uri.parse(url).getQueryParameter("browser");
                if (browseType != null && browseType.equalsIgnoreCase("nowebview")) {
                    SystemMethod.openWebsite(view.getContext(), url);
                    return true;
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

            // Only "snssdk" links are handed to checkSchema. Since they never start with "http",
            // it always returns true for them. Other non-http schemes reach the loadUrl at the
            // end.
            if (url.toLowerCase().startsWith("snssdk") && checkSchema(url, view.getContext())) {
                return true;
            }
            if (url.toLowerCase().contains("concert.artist-site.example")) {
                SystemMethod.openWebsite(view.getContext(), url);
                return true;
            }
            if (url.toLowerCase().contains("addthis.com")) {
                SystemMethod.openWebsite(view.getContext(), url);
                return true;
            }

            // Reaching this marker means the user is not logged in, so the app shows a dialog and
            // stays on the current page.
            if (url.toLowerCase().contains("awc618:login")) {
                new AlertDialog.Builder(view.getContext()).setMessage(R.string.str_not_login)
                        .setPositiveButton(R.string.str_not_login_ok, null).show();
                return true;
            }

            // endsWith is case-sensitive and looks at the whole string, so "a.PDF" or "a.pdf?x=1"
            // do not match. A matching URL is URL-encoded into the viewer's url parameter and
            // opened outside the app. If encoding fails, the URL falls through to the checks
            // below.
            if (url.endsWith(".pdf")) {
                try {
                    url = "http://docs.google.com/viewer?url=" + URLEncoder.encode(url, "UTF-8");
                    SystemMethod.openWebsite(view.getContext(), url);
                    return true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // A direct image link opens in the photo viewer as a single-item array, not in the
            // page.
            if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")) {
                PhotoViewerActivity.openPhotoViewer(view.getContext(), new String[]{url});
                return true;
            }

            // Loads the URL again itself with getCustomHeaders and returns true. Returning false
            // would let the WebView load it without those headers.
            view.loadUrl(url, getCustomHeaders());
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Only hides the bar; isPageReady stays false after a failed load.
            mProgressbar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookiesHepler.flushCookies();

        // Firebase Analytics
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(this);
        fa.setCurrentScreen(this, "Webview", null);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    // Web settings and chrome client for the webview.
    private void webviewSetting(VideoEnabledWebView webview1) {
        // JavaScript, geolocation, popups and DOM storage are turned on, and file access is turned
        // off.
        WebSettings settings = webview1.getSettings();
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
        settings.setAllowFileAccess(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webview1.setHorizontalScrollBarEnabled(false);
        webview1.setVerticalScrollBarEnabled(false);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

        // Both layouts are passed in so the client can move a video into videoLayout in
        // fullscreen. The empty onProgressChanged replaces the superclass code, which leaves the
        // progress bar to the page start, finish and error hooks.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout,
                mProgressbar, webview1)
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                // A callback left over from an earlier chooser is answered with null first, so
                // that request is closed before the new one takes its place.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera choice is offered only if a camera app resolves and the temp file can
                // be created; if either fails, only the content picker is shown.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File

                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix turns the path into a URI, so Uri.parse in
                        // onActivityResult can return it as a result and get its path back for
                        // deleting.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent
                                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The chooser wraps the image picker and adds the camera intent, if there is one,
                // as an extra first choice.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // The answer comes back in onActivityResult with this request code, and that is
                // where mFilePathCallback is resolved.
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                return true;
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // The flags are set with OR and cleared with AND-NOT, so other window flags stay
                // as they are. The title bar is hidden only while a video is fullscreen.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    // Hide title bar
                    titleBarView.setVisibility(View.GONE);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    // Show title bar
                    titleBarView.setVisibility(View.VISIBLE);
                }

            }
        });
        webview1.setWebChromeClient(webChromeClient);

    }

    /**
     * Builds a new map on each call. goUrl and the in-page navigations send it so the server can
     * identify the app, its version and the OS.
     */
    private Map<String, String> getCustomHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("App-Name", "AWC618");
        headers.put("App-Version", CommonUtils.getAppVersionName());
        headers.put("Device-OS", "android");
        return headers;
    }

    /**
     * Adds the "javascript: " prefix so the given string runs as script in the current page rather
     * than loading as an address.
     */
    protected void loadSepcialResourceOnPageFinished(WebView view, String url) {
        view.loadUrl("javascript: " + url);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or when no chooser is waiting, go to the default
        // handling.
        if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == RESULT_OK) {
            if (data == null) {
                // If there is not data, then we may have taken a photo
                if (mCameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (mCameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            }
        }

        // The temp camera file is deleted unless it is the file being returned. For example, if a
        // gallery image is picked, the empty camera file made by createTempFile is removed.
        if (mCameraPhotoPath != null) {
            String photoPath = Uri.parse(mCameraPhotoPath).getPath();
            if (results == null || !photoPath.equals(results[0].getPath())) {
                new File(photoPath).delete();
            }
        }
        // Clearing both fields after answering means each chooser callback gets exactly one
        // answer, and the next onShowFileChooser starts with nothing pending.
        mCameraPhotoPath = null;
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        return imageFile;
    }

    /**
     * Called by EventBus for each posted EventCheckConfigAgain while this activity is registered.
     */
    @Subscribe
    public void onEventMessage(EventCheckConfigAgain ev) {
        if (ev != null) {
            checkConfigAgain();
        }
    }

    /**
     * On success it stores the member-card flag, starts the campaign page or the main screen based
     * on campaign_mode_status, and finishes this activity. On failure it only logs, and the page
     * stays open.
     */
    public void checkConfigAgain() {
        CommonDM.getAppConfig(this, new ApiService.ApiResult<AppConfigModel>() {
            @Override
            public void onSuccess(AppConfigModel model) {
                // online_shop
                AppLog.d("### Result of App Config online_shop " + model.online_shop);
                // Member Card
                AppLog.d("### Result of App Config show_emember_card " + model.show_emember_card);
                Configure.sIsShowMemberCardMenu = model.show_emember_card;

                // Campaign
                if (model.campaign_mode_status) {
                    // Show Campaign Page
                    CampaignActivity.startActivity(WebviewActivity.this, "", model.campaign_url);
                } else {
                    // Goto Main Page
                    CampaignActivity.startLoadActivity(WebviewActivity.this);
                }
                finish();


            }

            @Override
            public void onFail(String message) {
                AppLog.d("### Result of App Config online_shop " + message);
            }
        });
    }
}
