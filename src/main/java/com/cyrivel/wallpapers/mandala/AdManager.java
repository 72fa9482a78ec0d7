package com.cyrivel.wallpapers.mandala;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/*
 * Stand-in for the ad network, which is a service this project does not rebuild. No network is
 * called and no ad is ever shown, so the ad container is collapsed.
 */
public final class AdManager {

    public static void attachAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
