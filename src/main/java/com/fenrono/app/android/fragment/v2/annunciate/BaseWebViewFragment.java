/*
 * Hosts a WebView inside a SwipeRefreshLayout for subclasses that call goUrl to load a page.
 * findView fetches the views and enables third-party cookies, and setupView applies the WebView
 * settings, clients and pull-to-refresh. goUrl sends app headers and turns the refresh spinner on,
 * and onPageFinished or onReceivedError turns it off. The WebViewClient sends some URLs to outside
 * viewers, keeps the first navigation inside this view and opens later links in WebviewActivity
 * under the title field. Page file inputs launch a camera-or-gallery chooser, and onActivityResult
 * passes the chosen Uri back through the callback stored when the chooser opened.
 */
package com.fenrono.app.android.fragment.v2.annunciate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrono.app.android.R;
import com.fenrono.app.android.WebviewActivity;
import com.fenrono.app.android.bloghelper.PhotoViewerActivity;
import com.fenrono.app.android.fragment.AWCFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.utils.CommonUtils;
import com.fenrono.app.android.utils.CookiesHepler;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseWebViewFragment extends AWCFragment {

    /**
     * When false, the subclass must inflate its own layout into mBaseView before calling super.
     * That layout must still contain the pullToRefreshWebView, webview and progressbar ids that
     * findView looks up.
     */
    protected boolean withBaseView = true;
    /**
     * Passed to WebviewActivity for links that leave this view. Subclasses set it in
     * onActivityCreated.
     */
    protected String title = "";

    protected SwipeRefreshLayout mPullToRefreshWebView;
    protected WebView mWebview;
    protected ProgressBar mProgressBar;

    public final static int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * The page's pending file-chooser callback. At most one is held, and it is set back to null
     * once a result is delivered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * A "file:" URI string for the camera output file. It is cleared after every chooser result.
     */
    private String mCameraPhotoPath;

    private String mDefaultUrl = "";
    /**
     * False from onPageStarted until onPageFinished, so it is true only while a loaded page is
     * showing.
     */
    protected boolean isPageReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (withBaseView){
            mBaseView = inflater.inflate(R.layout.base_webview_fragment, container, false);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.getBaseSlideMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    @Override
    protected void findView() {
        mPullToRefreshWebView = (SwipeRefreshLayout) mBaseView.findViewById(R.id.pullToRefreshWebView);
        mWebview = (WebView) mBaseView.findViewById(R.id.webview);

        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(mWebview, true);
        }

        mProgressBar = (ProgressBar)mBaseView.findViewById(R.id.progressbar);
        // The progress bar stays hidden, and loading is shown by the refresh spinner instead.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void setupView() {
        webviewSetting(mWebview);
        mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Hardware layering is used from KitKat on, and software layering below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else{
            mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Pulling down reloads the current page. The spinner this shows is cleared by
        // onPageFinished or onReceivedError.
        mPullToRefreshWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                mWebview.reload();
            }
        });

        // Remote content debugging is turned on only for debuggable builds on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (mWebview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Does nothing if findView has not yet set mWebview. Subclasses therefore call it after
     * super.onActivityCreated or from setupView.
     */
    protected void goUrl(final String url){
        if (mWebview != null) {
            mWebview.loadUrl(url , getCustomHeaders());
            mDefaultUrl = url;

            mProgressBar.setVisibility(View.GONE);
            // setRefreshing is posted so it runs in a later pass of the UI thread's message queue
            // rather than during this call.
            mPullToRefreshWebView.post(new Runnable() {
                public void run() {
                    mPullToRefreshWebView.setRefreshing(true);
                }
            });
        }
    }

    private void webviewSetting(WebView webview) {

        // wc is a field initializer, so it already exists when setupView calls this method.
        webview.setWebViewClient(wc);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        // data 1 - Support zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // data 2 - Enables database storage API
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        // data 3 - Control resource cache
        webSettings.setCacheMode( WebSettings.LOAD_DEFAULT );

        // 不要留白
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // An earlier request still waiting is completed with null, so that page input does
                // not wait forever.
                if(mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is offered only if some app handles image capture. If the temp file
                // cannot be created, the camera option is dropped.
                if(takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                    }

                    if(photoFile != null) {
                        mCameraPhotoPath = "file:"+photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                // Gallery picker limited to images. It is the chooser's main intent.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                // Example: with no camera app or no temp file, intentArray is empty and the
                // chooser lists only the gallery picker.
                if(takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                // Returning true tells the WebView that the app will deliver the result through
                // filePathCallback.
                return true;
            }
        });
    }

    /**
     * Shared by every load in this fragment, so its noOtherUrlCanGo flag carries across pages.
     */
    WebViewClient wc = new WebViewClient() {

        // Becomes true after the first page finishes or the first in-view navigation. From then
        // on, links open in WebviewActivity.
        private boolean noOtherUrlCanGo = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLog.d("onPageStarted : "+ url);

            // Cookies are flushed at both page start and page finish.
            CookiesHepler.flushCookies();
            isPageReady = false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view,url);
            AppLog.d("## onLoadResource "+ url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            AppLog.d("## shouldInterceptRequest "+ url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLog.d("onPageFinished");

            CookiesHepler.flushCookies();
            isPageReady = true;

            noOtherUrlCanGo = true;
            view.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mPullToRefreshWebView.setRefreshing(false);
        }

        // The checks run in order: the two external hosts, the login marker, PDF, images, and
        // finally the navigation flag. Host checks lowercase the URL, but the extension checks do
        // not. So ".../a.png?x=1" and ".../A.JPG" fall through to the navigation rule.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.d("shouldOverrideUrlLoading : " + url);

            if (url.toLowerCase().contains("concert.andylau.com")) {
                SystemMethod.openWebsite(view.getContext(), url);
                return true;
            }else if(url.toLowerCase().contains("addthis.com")){
                SystemMethod.openWebsite(mContext, url);
                return true;

            }else if (url.toLowerCase().contains("awc618:login")) {
                // Shows a not-logged-in dialog instead of loading the marker URL.
                new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.str_not_login)
                    .setPositiveButton(R.string.str_not_login_ok, null)
                    .show();
                return true;

            }else if (url.endsWith(".pdf")){
                try {
                    // The PDF is opened in an external browser through the Google Docs viewer,
                    // with the URL-encoded address as a query parameter. If encoding throws, the
                    // URL falls through to the navigation rule below.
                    url = "https://docs.google.com/viewer?url="+ URLEncoder.encode(url, "UTF-8") ;
                    SystemMethod.openWebsite(view.getContext(), url);
                    return true;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else if (url.endsWith(".jpg")|| url.endsWith(".jpeg") || url.endsWith(".png")){
                // Opens a photo viewer with this single image URL.
                PhotoViewerActivity.openPhotoViewer(view.getContext(), new String[]{url});
                return true;
            }

            // only the first navigation stays in this view, later ones open a new screen
            if (!noOtherUrlCanGo){
                // Loading the URL here, rather than returning false, keeps the custom headers on
                // this first navigation.
                view.loadUrl(url, getCustomHeaders());
                noOtherUrlCanGo = true;
                return  true;

            }else{
                // Every later link opens in a new WebviewActivity that carries this fragment's
                // title.
                WebviewActivity.startActivity(view.getContext(), title, url);
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            AppLog.d("onReceivedError : "+errorCode);
            AppLog.d("onReceivedError : "+ description);
            AppLog.d("onReceivedError : "+ failingUrl);

            // Clears the spinner on error so it does not keep spinning.
            mProgressBar.setVisibility(View.GONE);
            mPullToRefreshWebView.setRefreshing(false);
        }
    };

    /**
     * Builds a new header map on each call, with the app version read from CommonUtils at call
     * time.
     */
    private Map<String, String> getCustomHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("App-Name", "AWC618");
        headers.put("App-Version", CommonUtils.getAppVersionName() );
        headers.put("Device-OS", "android");
        return headers;
    }

    protected void loadSepcialResourceOnPageFinished(WebView paramWebView, String paramString){
        // Runs the given script in the current page through a javascript: URL.
        paramWebView.loadUrl("javascript: "+ paramString);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with no pending callback, go to the superclass.
        if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        Uri[] results = null;
        // Example: the camera returns OK with null data, so results holds the saved photo path. A
        // gallery pick returns a data string, so that Uri is used and the camera file is deleted
        // below. A cancel leaves results null.
        if (resultCode == Activity.RESULT_OK) {
            // No data or no data string means the camera wrote to EXTRA_OUTPUT, so the stored
            // photo path is used.
            if (data == null) {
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
        // Deletes the temp camera file unless it is the Uri being returned.
        if (mCameraPhotoPath != null) {
            String photoPath = Uri.parse(mCameraPhotoPath).getPath();
            if (results == null || !photoPath.equals(results[0].getPath())) {
                new File(photoPath).delete();
            }
        }
        mCameraPhotoPath = null;
        // The callback is always completed, with null on cancel, and then cleared so that a new
        // chooser can be opened.
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
    }

    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss" ).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile adds random characters between the "JPEG_" + yyyyMMdd_HHmmss prefix and
        // ".jpg", so two calls in the same second still produce different names.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",   /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

}
