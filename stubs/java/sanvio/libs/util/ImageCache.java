// Stand-in for the app maker's library sanvio.libs (not served by any registry): util.ImageCache.
package sanvio.libs.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of decoded bitmaps keyed by their local file path, bounded to an eighth of the
 * heap. Used by SanvioImageView.LoadImage.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> mCache;

    public ImageCache() {
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public Bitmap get(String key) {
        return key == null ? null : mCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mCache.put(key, bitmap);
        }
    }

    public void remove(String key) {
        if (key != null) {
            mCache.remove(key);
        }
    }

    public void clear() {
        mCache.evictAll();
    }
}
