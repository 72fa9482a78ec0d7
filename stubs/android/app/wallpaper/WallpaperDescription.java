package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/*
 * Stand-in for Android 16's WallpaperDescription, which Android 15's android-all lacks while
 * Robolectric 4.18.1's WallpaperManager shadow names it. Test class path only; it holds just the
 * member that the shadow calls, and a description with no crop hints.
 */
public final class WallpaperDescription {

    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
