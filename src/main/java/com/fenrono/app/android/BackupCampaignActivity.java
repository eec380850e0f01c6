/*
 * Shows a campaign web page in a WebView, loading the URL passed in the starting intent with a
 * language parameter and app headers. The page can go fullscreen for video and can open a
 * camera-or-gallery image picker. The picker hands its pending callback and temp photo path to
 * onActivityResult, which returns the chosen image and clears both. On every resume, and whenever
 * an EventCheckConfigAgain arrives over EventBus, it fetches the app config and leaves for
 * LoadActivity once campaign mode is off.
 */
package com.fenrono.app.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.utils.CommonUtils;
import com.fenrono.app.android.utils.CookiesHepler;
import com.fenrono.app.android.utils.bus.EventCheckConfigAgain;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;
import com.fenrono.app.android.webservice.models.AppConfigModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BackupCampaignActivity extends FragmentActivity{

	/**
	 * Created in findView and used by every later step; setupView and goUrl run only after
	 * findView has assigned it.
	 */
	private WebView webview;  
	private TitleBarView titleBarView;     
	
	/**
	 * setupView reads both the "TITLE" and "URL" extras, so this activity should be started
	 * through this method. It starts CampaignActivity, the subclass the manifest and callers use.
	 */
	public static void startActivity(Context context,String title,String imgUrl){
		Intent it = new Intent(context, CampaignActivity.class);
		it.putExtra("TITLE", title);
		it.putExtra("URL", imgUrl);
		context.startActivity(it);
	} 
	
	
	/**
	 * Used by checkConfigAgain to leave the campaign screen once the server turns campaign mode
	 * off.
	 */
	public static void startLoadActivity(Context context){
		Intent it = new Intent(context, LoadActivity.class);
		context.startActivity(it);
	}
	
	public boolean contains(String input,String keyWord){
		if(input == null)
			input = "";
		if(keyWord == null)
			keyWord="";
		
	    return input.toLowerCase().contains(keyWord.toLowerCase());
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.d("#### onCreate Campaign "); 
		setContentView(R.layout.fragment_clsuse); 
	 findView();
		// Restores the saved back/forward history into the WebView before setupView, which then
		// skips its first load.
		if (savedInstanceState != null){
			webview.restoreState(savedInstanceState);
		}
	 setupView(); 

		// Registered after the view is set up and unregistered in onDestroy, so onEventMessage
		// only runs while the activity exists.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

	@Override
    protected void onResume() {
        super.onResume();

		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Campaign", null);

        JPushInterface.onResume(this);
        
        // Logs the push-service registration and device identifiers on each resume.
        AppLog.d("### getRegistrationID " + JPushInterface.getRegistrationID(this)); 
        AppLog.d("### getAccountId " + JCoreInterface.getAccountId());
        AppLog.d("### getRegistrationID " + JCoreInterface.getRegistrationID(this));
        AppLog.d("### getDeviceId " + JCoreInterface.getDeviceId(this));
        
        // Re-checks the server config every time the screen comes back, not just on first open.
        checkConfigAgain();
	} 
	
    /**
     * Hides the title bar, so the title passed to setupView never shows. It also wires the
     * progress bar and installs MyChrome for fullscreen video and file choosing.
     */
    protected void findView() {
    	titleBarView = (TitleBarView) findViewById(R.id.titleBarView1);
    	titleBarView.setVisibility(View.GONE);
    	webview = (WebView) findViewById(R.id.webview);
    	mProgressbar = (ProgressBar) findViewById(R.id.progressBar1);
    	
    	webview.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			super.onPageStarted(view, url, favicon);
    			CookiesHepler.flushCookies();
    			mProgressbar.setVisibility(View.VISIBLE);
    		}
    		
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			mProgressbar.setVisibility(View.GONE);
    		}
    	});
    	
    	WebSettings mWebSettings = webview.getSettings();
    	mWebSettings.setJavaScriptEnabled(true);
    	
    	webview.setWebChromeClient(new MyChrome()); 
    }

    /**
     * Records the last URL passed to goUrl, and is written only when webview exists.
     */
    private String mDefaultUrl = "";
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
 
    @Override 
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stores the WebView's back/forward history in the bundle that onCreate and
    	// onRestoreInstanceState read back.
    	webview.saveState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) { 
    	super.onRestoreInstanceState(savedInstanceState);
    	// onCreate has already restored the state from this same bundle, so this restores only
    	// while the history is still empty, avoiding a second restore.
    	if (webview.copyBackForwardList().getSize() == 0) {
    		webview.restoreState(savedInstanceState);
    	}
    }
    
    protected void setupView() { 
    	
    	// getExtras() must not be null here, so the activity has to be started with extras, as
    	// startActivity does.
    	String title = getIntent().getExtras().getString("TITLE");
    	String url = getIntent().getExtras().getString("URL");
    	 
    	titleBarView.setTitle(title);
    	titleBarView.setupImgBarLeft(0, R.drawable.awc_back, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

    	webviewSetting(webview);
    	
    	AppLog.d("###" + url); 
    	if(!contains(url , "lang=")){ 
    		url = url + (contains(url, "?") ? "&" : "?") + "lang="+ LanguageSetting.getWPLanguage();
    	}
    	
    	// A non-empty history means a saved state was restored, so the restored page is kept
    	// instead of loading the start URL again.
    	if (webview.copyBackForwardList().getSize() == 0) {
    		goUrl(url);
    	}
    }
    
    //Go Url
    protected void goUrl(String url){	
    	if(webview!=null){
    		// The custom headers are passed with this load call only.
    		webview.loadUrl(url, getCustomHeaders());
    		mDefaultUrl = url;
    	}
    }
    
    /**
     * Called from setupView, after findView, so wc is the WebViewClient in place once setup ends.
     */
    private void webviewSetting(WebView wv){ 
    	wv.setWebViewClient(wc); 
    	WebSettings webSettings = wv.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setGeolocationEnabled(true);
    	webSettings.setJavaScriptCanOpenWindowsAutomatically(true) ;
    	webSettings.setLoadsImagesAutomatically(true) ;
    	webSettings.setLightTouchEnabled(true) ;
    	
    	webSettings.setSupportZoom(true);
    	webSettings.setBuiltInZoomControls(false);
    	webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    	
    	webSettings.setDatabaseEnabled(true);  
    	webSettings.setDomStorageEnabled(true);
    	
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

    	wv.setHorizontalScrollBarEnabled(false);
    	wv.setVerticalScrollBarEnabled(false);
    }
    
    /**
     * Builds a new map on each call, taking the version name from CommonUtils at that moment.
     */
    private Map<String, String> getCustomHeaders(){
    	Map<String, String> header = new HashMap<String, String>();
    	header.put("App-Name", "AWC618");
    	header.put("App-Version", CommonUtils.getAppVersionName());
    	header.put("Device-OS","android");
    	return header;
    }
    
    /**
     * Runs the given script in the current page by loading it as a "javascript:" URL.
     */
    protected void loadSepcialResourceOnPageFinished(WebView wv,String code){
    	wv.loadUrl("javascript: " + code);
    }
    
    
    /**
     * Handles fullscreen video by adding the page's custom view on top of the window's decor view,
     * and opens the image picker for file inputs.
     */
    private class MyChrome extends WebChromeClient {
    	private View mCustomView;
    	private int mOriginalOrientation;
    	private int mOriginalSystemUiVisibility;
    	protected FrameLayout mFullscreenContainer;
    	private CustomViewCallback mCustomViewCallback;
    	
    	MyChrome() {}
    	
    
    	/**
    	 * Returns null while no fullscreen view is shown, and otherwise the default poster.
    	 */
    	public Bitmap getDefaultVideoPoster(){
    		if (mCustomView == null)
    			return null;
    		return super.getDefaultVideoPoster();
    	}
    	
    	
    	/**
    	 * Assumes onShowCustomView ran first, since it uses the saved callback, flags and
    	 * orientation. It puts the window back the way it was, then tells the WebView the view is
    	 * gone.
    	 */
    	public void onHideCustomView() {
    		((FrameLayout) getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
    		this.mCustomView = null;
    		getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
    		getActivity().setRequestedOrientation(this.mOriginalOrientation);
    		this.mCustomViewCallback.onCustomViewHidden();
    		this.mCustomViewCallback = null;
    	}
    
    	public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
    		// A second show request while one view is already up hides the current view instead of
    		// showing the new one.
    		if (this.mCustomView != null) {
    			onHideCustomView();
    			return;
    		}
    		this.mCustomView = paramView;
    		// Saves the window's UI flags and requested orientation so onHideCustomView can put
    		// them back.
    		this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
    		this.mOriginalOrientation = getActivity().getRequestedOrientation();
    		this.mCustomViewCallback = paramCustomViewCallback;
    		((FrameLayout) getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
    		getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
    	}
    	
    	
    	public boolean onShowFileChooser(
    			WebView webView, ValueCallback<Uri[]> filePathCallback,
    			WebChromeClient.FileChooserParams fileChooserParams) 
    	{
    		// Only one chooser can be pending at a time. A callback still waiting is answered with
    		// null so that page request ends before the new one takes its place.
    		if(mFilePathCallback != null)
    				mFilePathCallback.onReceiveValue(null);
    		mFilePathCallback = filePathCallback;
    	    
    	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	    // The camera option is offered only when some app handles image capture.
    	    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
    	        // Create the File where the photo should go
    	        File photoFile = null;
    	        try {
    	            photoFile = createImageFile();
    	            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
    	        } catch (IOException ex) {
    	            // Error occurred while creating the File
    	        }
    	        // If the temp file could not be created, the camera intent is dropped and only the
    	        // gallery picker is offered.
    	        if (photoFile != null) {
    	            mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
    	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
    	                    Uri.fromFile(photoFile));
    	        } else {
    	            takePictureIntent = null;
    	        }
    	    }
    	
    	    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
    	    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
    	    contentSelectionIntent.setType("image/*");
    	
    	    Intent[] intentArray;
    	    // The camera intent, when present, is added as an extra choice next to the GET_CONTENT
    	    // picker for images.
    	    if(takePictureIntent != null) {
    	        intentArray = new Intent[]{takePictureIntent};
    	    } else {
    	        intentArray = new Intent[0];
    	    }
    	
    	    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    	    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
    	    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
    	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
    	
    	    // The answer comes back through onActivityResult under INPUT_FILE_REQUEST_CODE, which
    	    // then completes mFilePathCallback.
    	    startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    	
    	    // Returning true tells the WebView the app will answer the callback itself.
    	    return true;
    	}
    	
    	
    }

    /**
     * The page's pending file request, which is set in onShowFileChooser and answered and cleared
     * in onActivityResult.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Holds "file:" plus the temp photo's absolute path while a chooser is open, and is null
     * otherwise.
     */
    private String mCameraPhotoPath;
    public static final int INPUT_FILE_REQUEST_CODE = 1; 
    
    private ProgressBar mProgressbar;
    
    /**
     * False from page start until onPageFinished. An error that ends a load leaves it false, since
     * onReceivedError only hides the progress bar.
     */
    protected boolean isPageReady = false;
    
    /**
     * Shows the progress bar during loads, logs requests and resources, and flushes cookies once a
     * page finishes.
     */
    WebViewClient wc = new WebViewClient() {
    	private boolean noOtherUrlCanGo = false;
    	
	 	@Override
	 	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	 		AppLog.d("onPageStarted : " + url);
	 		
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
	 		
	 	}
	 	
	 	@Override
	 	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
	 		mProgressbar.setVisibility(View.GONE);
	 	}
    };
    
    /**
     * Creates an empty .jpg in the public Pictures directory, named "JPEG_" plus a yyyyMMdd_HHmmss
     * stamp and "_", with random characters that createTempFile adds. The IOException on failure
     * is caught by onShowFileChooser.
     */
    private File createImageFile() throws IOException {
    	 String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    	String imageFileName = "JPEG_" + timeStamp + "_";
    	File storageDir = Environment.getExternalStoragePublicDirectory(
    			Environment.DIRECTORY_PICTURES);
    	File imageFile = File.createTempFile(
    			imageFileName,  /* prefix */
    			".jpg",         /* suffix */
    			storageDir      /* directory */
        );
        return imageFile;
     }
 
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
     	// Picks the result in order. A cancel gives null. OK with no data gives the camera file.
     	// OK with data gives the picked URI, or else the camera file when the data has no URI
     	// string.
     	if(requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
             Uri[] results = null;
             // Check that the response is a good one
             if(resultCode == Activity.RESULT_OK) {
                 if(data == null) {
                     // If there is not data, then we may have taken a photo
                     if(mCameraPhotoPath != null) {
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
             // Deletes the temp photo unless it is the returned result. For example, after a
             // gallery pick the result path differs from "/…/JPEG_….jpg", so the empty camera file
             // is removed.
             if (mCameraPhotoPath != null) {
                 String photoPath = Uri.parse(mCameraPhotoPath).getPath();
                 if (results == null || !photoPath.equals(results[0].getPath())) {
                     new File(photoPath).delete();
                 }
             }
             // Both fields are cleared so the next chooser starts fresh and a late result does not
             // reach an old callback.
             mCameraPhotoPath = null;
             mFilePathCallback.onReceiveValue(results);
             mFilePathCallback = null;
         }
     	else{
     		super.onActivityResult(requestCode, resultCode, data);
     	}
    }


    @Subscribe
    public void onEventMessage(EventCheckConfigAgain event) {
        if (event != null) {
        	checkConfigAgain();
        }
    }
    
    /**
     * Runs asynchronously. When campaign mode is off it opens LoadActivity and finishes this
     * screen. BaseActivity does the reverse when the mode is on.
     */
    public void checkConfigAgain() {
        CommonDM.getAppConfig(this, new ApiService.ApiResult<AppConfigModel>() {
            @Override
            public void onSuccess(AppConfigModel result) {
                AppLog.d("### Result of App Config campaign_url " + result.campaign_url); 
                AppLog.d("### Result of App Config campaign_mode_status " + result.campaign_mode_status);
                 
                if (!result.campaign_mode_status) {
                    startLoadActivity(getActivity());
                    finish();
                }
            } 
             
            @Override
            public void onFail(String msg) {
                AppLog.d("### Result of App Config online_shop " + msg);
            }
        });
    }


    /**
     * Lets the anonymous callbacks reach this activity, since "this" inside them is the callback
     * object.
     */
    public Activity getActivity() {
        return this;
    } 
}
