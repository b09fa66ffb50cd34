package com.alvinix.cisme.applock.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

/**
 * Decodes a small version of an image file off the UI thread and hands it to a ThumbnailSetter.
 * A path already in the cache is not decoded again; the cached thumbnail is handed on instead.
 */
public final class ThumbnailLoadTask extends Thread {

    /** Longest side, in pixels, that the decoded thumbnail keeps at least. */
    private static final int THUMBNAIL_SIZE = 96;

    private final ThumbnailCache thumbnailCache;
    private final String imagePath;
    private final ThumbnailSetter thumbnailSetter;

    public ThumbnailLoadTask(ThumbnailCache thumbnailCache, String imagePath, ThumbnailSetter thumbnailSetter) {
        this.thumbnailCache = thumbnailCache;
        this.imagePath = imagePath;
        this.thumbnailSetter = thumbnailSetter;
    }

    @Override
    public void run() {
        if (imagePath == null) {
            return;
        }
        if (thumbnailCache.drawables.containsKey(imagePath)) {
            thumbnailSetter.set(imagePath, thumbnailCache.drawables.get(imagePath));
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // Halve the size while both sides stay at least THUMBNAIL_SIZE.
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_SIZE
                    && options.outHeight / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap != null) {
                thumbnailSetter.set(imagePath, new BitmapDrawable(null, bitmap));
            }
        } catch (Exception e) {
            Log.e("ThumbnailLoadTask", e.getMessage(), e);
        }
    }
}
