package co.galdafen.hue.hue;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps recently used bitmaps in memory, up to 4 MiB.
 */
public class BitmapMemoryCache {

    protected final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
}
