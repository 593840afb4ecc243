/*
 * Adds an LRU disk cache to the in-memory bitmap cache. InitDiskCacheTask opens it in the
 * background, and cacheLock guards the cache field and the initializing flag.
 */
package co.galdafen.hue.hue;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pritato.sensorizer.devices.Debug;
import com.squareup.okhttp.internal.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * A cache that uses fast LRU memory storage and slower disk storage for persistence.
 *
 */
public class BitmapDiskCache extends BitmapMemoryCache {
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private DiskLruCache diskLruCache;
    private Object cacheLock = new Object[0];
    private boolean initializing;

    class InitDiskCacheTask extends AsyncTask {

        /**
         * Must be assigned before the task runs, because initCache locks on it and writes into it.
         */
        BitmapDiskCache cache;

        @Override
        protected Object doInBackground(Object[] params) {
            // Expects the execute arguments to be Files; only the first one is used as the cache
            // directory.
            return this.initCache((File[]) params);
        }

        protected Void initCache(File... cacheDir) {
            synchronized (cache.cacheLock) {
                File dir = cacheDir[0];
                try {
                    // App version 1 and one value per key, with a size limit of 10 * 1024 * 1024 =
                    // 10485760 bytes.
                    cache.diskLruCache = DiskLruCache.open(dir, 1, 1, 1024 * 1024 * 10);
                } catch (IOException e) {
                    Debug.logTaggedErrorWithCause("BitmapDiskCache", "Fatal: failed to intialize disk cache.", e);
                }
                // Runs whether or not opening succeeded, so threads waiting on cacheLock are
                // always woken. On failure, diskLruCache keeps its earlier value.
                cache.initializing = false;
                cache.cacheLock.notifyAll();
            }
            return null;
        }
    }

}
