/*
 * Checks the gallery screen and its helpers under Robolectric. It covers the title and one cell
 * per photo, column count and cell size on two screen shapes, ImageLoadTask's tag check and
 * caching, FeatureGate, and a tap opening Gallery86061_Content at the tapped index. Photos are
 * compared by the colour of the pixel at (5, 5) against the asset file decoded from
 * src/main/assets.
 */
package com.cyrivel.wallpapers.mandala;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The gallery opens, and a tap opens the photo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static final String PHOTOS = "Gallery86061/gallery_0/";

    private static int colourOf(String name) {
        // Reads the asset straight from the source tree, relative to the working directory of the
        // test run.
        return BitmapFactory.decodeFile("src/main/assets/" + PHOTOS + name).getPixel(5, 5);
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void opensWithTitleAndOneThumbnailPerPhotoFromTheAssets() throws Exception {
        Gallery86061 gallery = Robolectric.buildActivity(Gallery86061.class).setup().get();
        assertEquals("Mandala Wallpapers", gallery.getSupportActionBar().getTitle());

        String[] photos = gallery.getResources().getStringArray(R.array.Gallery86061_photo_index_files);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Child count equals photo count only while every cell fits on the test screen, because
        // the grid lays out just the visible cells.
        assertEquals(photos.length, grid.getChildCount());

        ImageView second = grid.getChildAt(1).findViewById(R.id.thumbnail);
        // Waits up to about five seconds. Each pass sleeps for the background decode, then idles
        // the main looper so onPostExecute delivers the drawable.
        for (int i = 0; i < 500 && second.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(colourOf(photos[1]), bitmapOf(second).getPixel(5, 5));
    }

    @Test
    public void columnsFillTheScreenWidthWithSquareCells() {
        // 1080 / 360 fits exactly: three columns of 360 px.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        // Each setQualifiers call applies to the activity that assertColumns builds next.
        assertColumns(3, 360);
        // The shorter side gives 360 px cells, 1920 / 360 = 5.33: one more column, 320 px each.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-xxhdpi");
        assertColumns(6, 320);
    }

    private static void assertColumns(int columns, int cellWidth) {
        Gallery86061 gallery = Robolectric.buildActivity(Gallery86061.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The cell width is read from the thumbnail's layout params, the same width ImageLoadTask
        // takes as the thumbnail size.
        assertEquals(cellWidth, grid.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
        // 4 dp between neighbouring cells, 12 px at xxhdpi.
        assertEquals(12, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
    }

    @Test
    public void loadTaskSetsThePhotoOnlyOnAViewStillWaitingForIt() throws Exception {
        String path = PHOTOS + "mandala_3.jpg";
        ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
        waiting.setTag(path);
        recycled.setTag(PHOTOS + "mandala_4.jpg");
        ImageLoadTask forWaiting = new ImageLoadTask(waiting, path);
        ImageLoadTask forRecycled = new ImageLoadTask(recycled, path);
        // Both tasks decode the same path. get() waits for the background results, and the idle
        // then runs onPostExecute on the main thread.
        forWaiting.execute();
        forRecycled.execute();
        forWaiting.get();
        forRecycled.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(waiting.getDrawable());
        // The recycled view's tag holds mandala_4, not the loaded path, so onPostExecute leaves it
        // without a drawable.
        assertNull(recycled.getDrawable());
        // Cached all the same, for the next view that shows this photo.
        assertNotNull(ImageCache.getInstance(RuntimeEnvironment.getApplication()).getDrawable(path, new ImageLoadTask(recycled, path)));
    }

    @Test
    public void featureGatePassesOnlyWhatNeedsNothing() {
        AndromoActivity.FeatureGate gate = new AndromoActivity.FeatureGate();
        assertTrue(gate.check(RuntimeEnvironment.getApplication(), "none"));
        // Any name other than "none" fails, "premium" among them.
        assertFalse(gate.check(RuntimeEnvironment.getApplication(), "premium"));
    }

    @Test
    public void tapOnAThumbnailOpensThePhotoOfThatPosition() {
        Gallery86061 gallery = Robolectric.buildActivity(Gallery86061.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        grid.getChildAt(1).performClick();

        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery86061_Content.class.getName(), intent.getComponent().getClassName());
        // The tapped child index 1 becomes the index_position extra, and CLEAR_TOP must be set on
        // the intent.
        assertEquals(1, intent.getIntExtra("index_position", -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The same intent is passed to the content screen. Its photo must then be entry 1 of
        // Gallery86061_photo_files, while the grid used Gallery86061_photo_index_files.
        Gallery86061_Content content = Robolectric.buildActivity(Gallery86061_Content.class, intent).setup().get();
        assertEquals("Mandala Wallpapers", content.getSupportActionBar().getTitle());
        String[] photos = content.getResources().getStringArray(R.array.Gallery86061_photo_files);
        assertEquals(colourOf(photos[1]), bitmapOf((ImageView) content.findViewById(R.id.photo)).getPixel(5, 5));
    }
}
