// Stand-in for html-textview (org.sufficientlysecure.htmltextview), not served by any registry.
package org.sufficientlysecure.htmltextview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Html.ImageGetter that downloads img sources over HTTP(S). The placeholder shows until the
 * image arrives; the TextView's text is then set again so the layout takes the image's size.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {
    private static final String TAG = "HtmlHttpImageGetter";
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int TIMEOUT_MS = 15000;

    private final TextView mContainer;
    private final String mBaseUrl;
    private final int mPlaceholder;
    private final boolean mMatchParentWidth;
    private boolean mCompressImage;

    /**
     * @param baseUrl          base for relative sources, or null
     * @param placeholder      drawable shown while loading, 0 for none
     * @param matchParentWidth scale every image to the TextView's width
     */
    public HtmlHttpImageGetter(TextView textView, String baseUrl, int placeholder, boolean matchParentWidth) {
        mContainer = textView;
        mBaseUrl = baseUrl;
        mPlaceholder = placeholder;
        mMatchParentWidth = matchParentWidth;
    }

    /** Decode big images at a reduced size (no wider than the TextView). */
    public void enableCompressImage(boolean enable) {
        mCompressImage = enable;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Drawable getDrawable(final String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        if (mPlaceholder != 0) {
            Drawable ph = mContainer.getResources().getDrawable(mPlaceholder);
            urlDrawable.setInner(ph, ph.getIntrinsicWidth(), ph.getIntrinsicHeight());
        }
        final String url = resolve(source);
        if (url == null) {
            return urlDrawable;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        showBitmap(urlDrawable, bitmap);
                    }
                });
            }
        });
        return urlDrawable;
    }

    private String resolve(String source) {
        if (source == null || source.length() == 0) {
            return null;
        }
        try {
            if (source.startsWith("//")) {
                return "http:" + source;
            }
            if (source.startsWith("http://") || source.startsWith("https://")) {
                return source;
            }
            if (mBaseUrl != null) {
                return new URL(new URL(mBaseUrl), source).toString();
            }
        } catch (IOException e) {
            Log.w(TAG, "bad image source " + source);
        }
        return null;
    }

    private Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (mCompressImage) {
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                int maxWidth = Math.max(availableWidth(), 480);
                int sample = 1;
                while (opts.outWidth / (sample * 2) >= maxWidth) {
                    sample *= 2;
                }
                opts = new BitmapFactory.Options();
                opts.inSampleSize = sample;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            Log.w(TAG, "image " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void showBitmap(UrlDrawable target, Bitmap bitmap) {
        Resources res = mContainer.getResources();
        Drawable d = new BitmapDrawable(res, bitmap);
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        int avail = availableWidth();
        if (avail > 0 && w > 0 && (mMatchParentWidth || w > avail)) {
            h = (int) ((long) h * avail / w);
            w = avail;
        }
        target.setInner(d, w, h);
        // Setting the text again makes the TextView measure the new image size.
        mContainer.setText(mContainer.getText());
    }

    private int availableWidth() {
        return mContainer.getWidth() - mContainer.getPaddingLeft() - mContainer.getPaddingRight();
    }

    /** Placeholder first, the downloaded image later. */
    private static class UrlDrawable extends Drawable {
        private Drawable mInner;

        void setInner(Drawable inner, int width, int height) {
            mInner = inner;
            inner.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (mInner != null) {
                mInner.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (mInner != null) {
                mInner.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (mInner != null) {
                mInner.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
