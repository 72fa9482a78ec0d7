package com.cyrivel.wallpapers.mandala;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/*
 * Base class of the app's screens. Each screen names its layout, title, ads and the feature that
 * gates it; setUpContent() puts them together.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    public abstract String[] getClassNames();

    protected abstract boolean isFeatureEnabled();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowAds();

    protected abstract String getScreenName();

    protected abstract void setContentLayout();

    public void loadAd() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen whose feature is not enabled does not open.
        if (!isFeatureEnabled()) {
            finish();
        }
    }

    protected void setUpContent() {
        setContentLayout();
        setTitle(getActivityTitle());
        if (shouldShowAds()) {
            loadAd();
        }
    }

    /*
     * Decides whether a feature is available. "none" needs nothing; the app has no way to unlock
     * any other feature, so any other name does not pass.
     */
    public static class FeatureGate {

        public boolean check(Context context, String feature) {
            return "none".equals(feature);
        }
    }
}
