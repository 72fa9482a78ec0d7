package com.cyrivel.wallpapers.mandala;

import android.content.Context;

/*
 * How a photo is set as wallpaper when the set-as chooser is not the way.
 */
public final class WallpaperHelper {

    /**
     * Whether help text on setting a wallpaper by hand is shown when no chooser can start. The
     * app ships none, so the photo is set directly instead.
     */
    public static boolean hasHelp() {
        return false;
    }

    public static void showHelp(Context context) {
        // No help text ships (hasHelp() is false), so there is nothing to show.
    }

    /**
     * Whether the set-as chooser is used even where the photo could be set directly.
     */
    public static boolean useChooser() {
        return false;
    }
}
