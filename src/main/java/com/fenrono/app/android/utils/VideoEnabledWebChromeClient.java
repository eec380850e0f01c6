/*
 * Runs a web page's full-screen video in the caller's own views. onShowCustomView moves the video
 * view WebView hands over into activityVideoView and hides the normal screen. onHideCustomView
 * undoes that and tells WebView through the saved CustomViewCallback. isVideoFullscreen pairs the
 * two calls: a second show first tears down the first video, and a hide outside full screen does
 * nothing. getVideoLoadingProgressView shows loadingView, and onHideCustomView hides it again.
 */
package com.fenrono.app.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that shows a page's full-screen video: the video view goes into videoLayout,
 * which is shown while nonVideoLayout (the normal screen) is hidden, and back again when the
 * video leaves full screen. The ToggledFullscreenCallback is told of each change.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private VideoEnabledWebView webView;

    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                                       VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // With no container, the video is refused at once by reporting the custom view as hidden,
        // so WebView does not wait on a screen that never appears.
        if (activityVideoView == null) {
            if (callback != null) {
                callback.onCustomViewHidden();
            }
            return;
        }
        // A show that arrives while a video is up first removes the old view and answers its
        // callback, so the container holds only one video.
        if (isVideoFullscreen) {
            onHideCustomView();
        }
        videoView = view;
        videoViewCallback = callback;
        isVideoFullscreen = true;

        if (activityNonVideoView != null) {
            // INVISIBLE keeps the normal screen's layout in place, so it comes back unchanged.
            activityNonVideoView.setVisibility(View.INVISIBLE);
        }
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored; both overloads share one path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;

        // The state is restored before WebView is told. The fields are cleared afterwards, so a
        // later show starts fresh.
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        if (activityNonVideoView != null) {
            activityNonVideoView.setVisibility(View.VISIBLE);
        }
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        videoView = null;
        videoViewCallback = null;

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    /**
     * Shows the caller's loading view while a video starts.
     */
    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        return super.getVideoLoadingProgressView();
    }
}
