// Stand-in for the app maker's library sanvio.libs (not served by any registry): view.SanvioImageView.
package sanvio.libs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ImageCache;
import sanvio.libs.util.NetworkUtils;

/**
 * An ImageView that shows an image from a local folder, downloading it from a server folder first
 * when it is not there yet. While it loads (or when it fails) the default image is shown.
 */
public class SanvioImageView extends ImageView {
    private static final String TAG = "SanvioImageView";
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Told when an image from LoadImage is shown (bitmap null when it could not be loaded). */
    public interface OnImageLoadListener {
        void onImageLoaded(SanvioImageView view, Bitmap bitmap);
    }

    private int mStatus;
    private int mDefaultResId;
    /** The local path of the image wanted now; a finished load for another path is dropped. */
    private volatile String mWantedPath;

    public SanvioImageView(Context context) {
        super(context);
        setViewStatus();
    }

    public SanvioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewStatus();
    }

    /** Takes the status from the network state (see NetworkUtils: "3" = no network). */
    public void setViewStatus() {
        mStatus = NetworkUtils.getNetWorkState(getContext());
    }

    /** "3" when there was no network at the last setViewStatus: callers then skip loading. */
    public String getStatus() {
        return String.valueOf(mStatus);
    }

    /** Sets the view size in pixels; 0 means wrap the image (keeping its aspect ratio). */
    public void setImageViewSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(w, h);
        } else {
            lp.width = w;
            lp.height = h;
        }
        setAdjustViewBounds(width <= 0 || height <= 0);
        setLayoutParams(lp);
    }

    /** Drawable shown while loading or when loading fails; 0 for none. */
    public void setDefaultImage(int resId) {
        mDefaultResId = resId;
    }

    public void setImageScaleType(ScaleType scaleType) {
        setScaleType(scaleType);
    }

    /**
     * Shows localDir + fileName. When the file is missing it is downloaded from urlDir + fileName
     * first (on a background thread). Decoded bitmaps are kept in cache when one is given.
     */
    public void LoadImage(String localDir, String urlDir, String fileName,
                          final OnImageLoadListener listener, final ImageCache cache) {
        if (fileName == null || fileName.length() == 0 || localDir == null) {
            mWantedPath = null;
            showDefault();
            if (listener != null) {
                listener.onImageLoaded(this, null);
            }
            return;
        }
        final String localPath = localDir + fileName;
        final String url = urlDir == null ? null : urlDir + fileName;
        mWantedPath = localPath;

        Bitmap cached = cache != null ? cache.get(localPath) : null;
        if (cached != null) {
            setImageBitmap(cached);
            if (listener != null) {
                listener.onImageLoaded(this, cached);
            }
            return;
        }
        showDefault();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    File file = new File(localPath);
                    if (!file.exists() && url != null) {
                        FileUtils.download(url, file);
                    }
                    if (file.exists()) {
                        bitmap = BitmapFactory.decodeFile(localPath);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "load " + url + " failed: " + e);
                }
                if (bitmap != null && cache != null) {
                    cache.put(localPath, bitmap);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!localPath.equals(mWantedPath)) {
                            return;   // the view was given another image meanwhile
                        }
                        if (result != null) {
                            setImageBitmap(result);
                        }
                        if (listener != null) {
                            listener.onImageLoaded(SanvioImageView.this, result);
                        }
                    }
                });
            }
        });
    }

    /** Shows a drawable resource (and drops any load still running for this view). */
    public void LoadImgFromRes(int resId) {
        mWantedPath = null;
        setImageResource(resId);
    }

    /** Lets go of the shown image. */
    public void DestoryImageView() {
        mWantedPath = null;
        setImageDrawable(null);
    }

    private void showDefault() {
        if (mDefaultResId != 0) {
            setImageResource(mDefaultResId);
        } else {
            setImageDrawable(null);
        }
    }
}
