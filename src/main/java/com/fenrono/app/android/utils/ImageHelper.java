/*
 * Downloads images to files and sizes them for decoding. cacheImage turns the caller's directory
 * and name into a File with getFile and starts a CacheTask. The task downloads in the background
 * into a ".part" file, renames it onto the final name, and then calls the callback on the main
 * thread whether or not the download worked. calculateInSampleSize stands alone: callers use it
 * between a bounds-only decode and the real decode of a cached file.
 */
package com.fenrono.app.android.utils;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenrono.app.android.unit.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps downloaded images as files under a directory chosen by the caller, named by the caller.
 */
public class ImageHelper {

    public interface Callback {
        void onSuccess();
    }

    public static File getFile(File directory, String name) {
        return new File(directory, name);
    }

    /**
     * Downloads url into directory/name unless that file is already there, then calls
     * cb.onSuccess() on the main thread. The callback also comes when the download fails, so
     * callers check whether the file exists.
     */
    public static void cacheImage(File directory, String name, String url, Callback cb) {
        // Each call creates a new AsyncTask, because a task can run only once; AsyncTask expects
        // execute to be called on the main thread.
        new CacheTask(getFile(directory, name), url, cb).execute();
    }

    /**
     * Largest power-of-two sample size that keeps the decoded image at least reqWidth x reqHeight
     * (for BitmapFactory.Options.inSampleSize, after a decode with inJustDecodeBounds).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with req 1000x750 gives halves 2000x1500; size 1 passes
        // (1500>=750, 2000>=1000) and becomes 2, size 2 passes (750>=750, 1000>=1000) and becomes
        // 4, and size 4 fails (375<750), so the result is 4 and the decode is 1000x750. An image
        // already within the request keeps 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static class CacheTask extends AsyncTask<Void, Void, Void> {
        private final File mFile;
        private final String mUrl;
        private final Callback mCallback;

        CacheTask(File file, String url, Callback cb) {
            mFile = file;
            mUrl = url;
            mCallback = cb;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any existing file counts as cached, and it is never checked again. A null url ends
            // the task without a download, but the callback still comes.
            if (mFile.exists() || mUrl == null) {
                return null;
            }
            // The data is written under a temporary name, so a half-written download never sits
            // under the final name, where the exists check would take it as complete.
            File tmp = new File(mFile.getPath() + ".part");
            HttpURLConnection con = null;
            try {
                File dir = mFile.getParentFile();
                // The result of mkdirs is not checked; if the directory is still missing,
                // FileOutputStream throws and the catch below handles it.
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                con = (HttpURLConnection) new URL(mUrl).openConnection();
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);
                // Only a 200 response writes a file. Any other code is logged and leaves nothing
                // on disk.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = con.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // If the rename fails, the temporary file is removed and the target stays
                    // absent.
                    if (!tmp.renameTo(mFile)) {
                        tmp.delete();
                    }
                } else {
                    AppLog.d("## cacheImage " + con.getResponseCode() + " " + mUrl);
                }
            } catch (Exception e) {
                // Any failure, such as a 30-second connect or read timeout, drops the partial
                // temporary file.
                AppLog.d("## cacheImage failed " + mUrl + " " + e.getMessage());
                tmp.delete();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs after failures too, and a null callback is allowed.
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }
    }
}
