package com.alvinix.cisme.applock.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Puts a loaded thumbnail on its row's ImageView, on the UI thread, and keeps it in the cache. A
 * recycled row's ImageView is set only while its tag still names the path that was loaded.
 */
public final class ThumbnailSetter {

    private final ThumbnailCache thumbnailCache;
    private final ImageView imageView;

    public ThumbnailSetter(ThumbnailCache thumbnailCache, ImageView imageView) {
        this.thumbnailCache = thumbnailCache;
        this.imageView = imageView;
    }

    public void set(final String imagePath, final Drawable drawable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                thumbnailCache.drawables.put(imagePath, drawable);
                if (imagePath.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                }
            }
        });
    }
}
