package com.cyrivel.wallpapers.mandala;

import java.util.Arrays;

/*
 * Finds a screen among the app's screens.
 */
public final class ContentIndexProvider {

    /**
     * @return the index of the activity's class among its getClassNames(), or -1
     */
    public static int indexOf(AndromoActivity activity) {
        return Arrays.asList(activity.getClassNames()).indexOf(activity.getClass().getName());
    }
}
