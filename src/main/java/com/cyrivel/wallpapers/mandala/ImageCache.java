package com.cyrivel.wallpapers.mandala;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/*
 * The app's one cache of decoded thumbnails, keyed by asset path.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> drawables = new LruCache<>(64);

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * @return the cached drawable of the path, or null after starting the task that loads it
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
