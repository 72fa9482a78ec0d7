/*
 * Launches the gallery activity under Robolectric with native graphics and waits until every
 * visible thumbnail has a drawable. It then prints the title and the cell count, draws the
 * window's decor view into a bitmap and writes it to target/gallery.png. The wait loop and
 * thumbnailsIn work together: each pass sleeps so the background decode tasks can finish, then
 * idles the main looper so their results reach the views.
 */
package com.cyrivel.wallpapers.mandala;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/*
 * The start, not a test: Robolectric plays the phone, launches the gallery as the launcher would,
 * and leaves a picture of its screen in target/gallery.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGallery {

    @Test
    public void start() throws Exception {
        Gallery86061 gallery = Robolectric.buildActivity(Gallery86061.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // At most 500 passes of 10 ms, about five seconds. If the thumbnails never arrive, the
        // picture is still taken.
        for (int i = 0; i < 500 && !thumbnailsIn(grid); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Title: " + gallery.getTitle());
        System.out.println("Thumbnails shown: " + grid.getChildCount());

        View screen = gallery.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/gallery.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png);
    }

    private static boolean thumbnailsIn(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        // An empty grid counts as not ready, so the loop keeps waiting instead of stopping at
        // once.
        return grid.getChildCount() > 0;
    }
}
