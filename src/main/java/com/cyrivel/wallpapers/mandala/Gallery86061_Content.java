/*
 * Opens one full-size photo of the gallery. onCreate runs the base class's gate first, then
 * setUpContent lays out photo_content and sets the title. Only after that does it read the
 * index_position extra and decode that asset into the photo view. The gate is asked for "none", so
 * it passes, and ads are never shown.
 */
package com.cyrivel.wallpapers.mandala;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/*
 * Shows one photo of the gallery, the one at the "index_position" that Gallery86061 passes.
 */
public class Gallery86061_Content extends AndromoActivity {

    private static AndromoActivity.FeatureGate featureGate = new AndromoActivity.FeatureGate();

    @Override
    public final String[] getClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isFeatureEnabled() {
        return featureGate.check(this, "none");
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery86061_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return false;
    }

    @Override
    protected final String getScreenName() {
        return "Photo";
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the photo lookup below, because it sets the content view that holds
        // R.id.photo.
        setUpContent();

        // A missing extra gives position 0, the first photo. The index is into
        // Gallery86061_photo_files, so 1 opens the second file under Gallery86061/gallery_0/.
        int position = getIntent().getIntExtra("index_position", 0);
        String photoPath = "Gallery86061/gallery_0/" + getResources().getStringArray(R.array.Gallery86061_photo_files)[position];
        // Try-with-resources closes the stream. A failed open only logs the trace and leaves the
        // view without this photo.
        try (InputStream photo = getAssets().open(photoPath)) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(photo));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
