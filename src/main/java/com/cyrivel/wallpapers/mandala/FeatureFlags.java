package com.cyrivel.wallpapers.mandala;

/*
 * Flags fixed for this build of the app.
 */
public final class FeatureFlags {

    /**
     * Whether this build is restricted; the wallpaper action is off when it is. This build is not.
     */
    public static boolean isRestricted() {
        return false;
    }
}
