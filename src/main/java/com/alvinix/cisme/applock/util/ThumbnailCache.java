package com.alvinix.cisme.applock.util;

import android.graphics.drawable.Drawable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thumbnails already loaded, by image path. The list reads it on the UI thread while the loader
 * threads look into it.
 */
public final class ThumbnailCache {

    public final Map<String, Drawable> drawables = new ConcurrentHashMap<String, Drawable>();
}
