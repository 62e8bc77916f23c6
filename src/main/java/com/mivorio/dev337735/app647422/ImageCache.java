package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's bitmap cache, keyed by asset path and sized to an eighth of the heap.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(final String key, final BitmapDrawable value) {
            return value.getBitmap().getByteCount();
        }
    };

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance(final Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached bitmap, or null after starting the task that loads it.
     */
    public BitmapDrawable getBitmap(final String assetPath, final ThumbnailLoadTask task) {
        final BitmapDrawable bitmap = cache.get(assetPath);
        if (bitmap == null && task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return bitmap;
    }

    void addBitmap(final String assetPath, final BitmapDrawable bitmap) {
        cache.put(assetPath, bitmap);
    }
}
