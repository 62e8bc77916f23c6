/*
 * The constructor records the view's current size. doInBackground decodes the asset, reading it
 * twice when there is a size so it can pick a power-of-two sample size, then puts the result in
 * the ImageCache singleton. onPostExecute then hands it to the view only if the view still exists
 * and is still tagged with this path.
 */
package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread, sampled down to the view's laid-out size where it has one,
 * and caches it. The view gets the bitmap only while its tag still names this asset.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    /**
     * Weak, so a queued task does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> viewRef;
    private final Context context;
    private final String assetPath;
    private final int width;
    private final int height;

    public ThumbnailLoadTask(final ImageView imageView, final String assetPath) {
        viewRef = new WeakReference<ImageView>(imageView);
        // The application context outlives the view's activity and is all the task needs for
        // assets and resources.
        context = imageView.getContext().getApplicationContext();
        this.assetPath = assetPath;
        // Read at construction, so a view not yet laid out reports 0 and its asset is decoded at
        // full size.
        width = imageView.getWidth();
        height = imageView.getHeight();
    }

    @Override
    protected BitmapDrawable doInBackground(final Void... params) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                // First pass fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                decode(options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Doubles the sample size while the image, halved once more, still covers the view
                // on both sides. For a 240x160 image and an 80x80 view, 120x80 covers, so 2; 60x40
                // does not, so it stays at 2.
                while (options.outWidth / (options.inSampleSize * 2) >= width
                        && options.outHeight / (options.inSampleSize * 2) >= height) {
                    options.inSampleSize *= 2;
                }
            }
            // Second decode opens the asset anew, because decode closed the first stream.
            final Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }
            final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // Cached from the background thread, so later lookups find the bitmap even when the
            // view has gone.
            ImageCache.getInstance(context).addBitmap(assetPath, drawable);
            return drawable;
        } catch (final IOException e) {
            return null;
        }
    }

    private Bitmap decode(final BitmapFactory.Options options) throws IOException {
        // Each call opens its own stream and closes it even if decoding throws.
        final InputStream in = context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(final BitmapDrawable drawable) {
        final ImageView imageView = viewRef.get();
        // The tag check skips views since reused for another path and views already filled from
        // the cache.
        if (drawable != null && imageView != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
