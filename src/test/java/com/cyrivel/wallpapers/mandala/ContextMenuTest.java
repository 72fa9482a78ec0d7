/*
 * Drives the gallery's long-press menu under Robolectric. Each test builds the gallery with
 * MediaStoreStandIn registered under "media", long-presses a grid cell, picks an item and checks
 * what the activity started, broadcast or wrote. The tests cover the wallpaper copy with its media
 * row and ATTACH_DATA chooser, the write-permission paths through request code 2, the direct set
 * when no chooser resolves, and sharing through the exported FileAssetProvider.
 */
package com.cyrivel.wallpapers.mandala;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.providers.media.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The long-press menu, "set as wallpaper" and "share". */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Positions of the items in the menu list, in the order longPressShowsTheMenuWithBothActions
     * checks.
     */
    private static final int WALLPAPER = 0;
    private static final int SHARE = 1;

    private Gallery86061 gallery;
    private Application application;
    private File folder;

    @Before
    public void setUp() {
        // Registered before the activity is built, so every resolver call to the media authority
        // during a test reaches this in-memory table.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        gallery = Robolectric.buildActivity(Gallery86061.class).setup().get();
        application = gallery.getApplication();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mandala Wallpaper");
    }

    /**
     * The position is a child index of the grid, so that cell must be laid out. The item is
     * clicked in the latest alert dialog.
     */
    private void choose(int position, int item) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        grid.getChildAt(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static byte[] asset(int position) throws Exception {
        // Position p maps to mandala_(p+1).jpg, so position 2 reads mandala_3.jpg. The path is
        // relative to the working directory of the test run.
        return Files.readAllBytes(Paths.get("src/main/assets/Gallery86061/gallery_0/mandala_" + (position + 1) + ".jpg"));
    }

    /** The ATTACH_DATA intent of the chooser that was started, after checking the copy it names. */
    private Intent setAsStartedFor(File copy, int position) throws Exception {
        // Byte-for-byte equality shows the copy is the asset itself, not a re-encoded bitmap.
        assertArrayEquals(asset(position), Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The chooser's data must be the media row found by the copy's path, so row id 1 gives
        // EXTERNAL_CONTENT_URI/1.
        try (Cursor row = gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
                new String[] { copy.getAbsolutePath() }, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0)), setAs.getData());
        }
        return setAs;
    }

    @Test
    public void longPressShowsTheMenuWithBothActions() {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        grid.getChildAt(0).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("Set as wallpaper", items.getItem(WALLPAPER).toString());
        assertEquals("Share", items.getItem(SHARE).toString());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoIndexesItAndOpensTheChooser() throws Exception {
        shadowOf(application).grantPermissions(WRITE);
        choose(2, WALLPAPER);
        // The first copy is wallpaper.jpg. A second set while it exists is expected as
        // wallpaper1.jpg.
        File copy = new File(folder, "wallpaper.jpg");
        Intent first = setAsStartedFor(copy, 2);
        // The app must ask the media scanner to index the new file, with the file's absolute path
        // as the broadcast data.
        assertTrue(shadowOf(application).getBroadcastIntents().stream().anyMatch(sent ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && copy.getAbsolutePath().equals(sent.getData().getPath())));

        choose(4, WALLPAPER);
        Intent second = setAsStartedFor(new File(folder, "wallpaper1.jpg"), 4);
        // The second set must not overwrite the first copy, and the two chooser intents must name
        // different media rows.
        assertArrayEquals(asset(2), Files.readAllBytes(copy.toPath()));
        assertNotEquals(first.getData(), second.getData());
    }

    @Test
    public void rationaleOkAsksForThePermissionAndAGrantRunsTheFlow() throws Exception {
        // With a rationale wanted and no grant, choosing the item shows the app's own dialog
        // instead of asking right away.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        choose(1, WALLPAPER);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Negative dismisses the rationale. Idling lets any posted work run before the check that
        // no permission was requested.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        choose(1, WALLPAPER);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 is the code the grant later passes back into onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] { WRITE }, request.requestedPermissions);
        // Cleared so that setAsStartedFor below sees only the chooser started by the grant.
        shadowOf(gallery).clearNextStartedActivities();

        // Called directly in place of the user's answer. The flow is then expected to continue for
        // position 1, the chosen cell.
        gallery.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
        setAsStartedFor(new File(folder, "wallpaper.jpg"), 1);
    }

    @Test
    public void withoutRationaleThePermissionIsAskedAndADenialDoesNothing() {
        choose(1, WALLPAPER);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(gallery).clearNextStartedActivities();

        gallery.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(new File(folder, "wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void withNoChooserThePhotoIsSetDirectlyAndOnlyThatChangeIsReported() throws Exception {
        // Before any set, a WALLPAPER_CHANGED broadcast must show no toast. The success message
        // must come only from the app's own set.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(application).grantPermissions(WRITE);
        // With checkActivities on, starting an intent that nothing resolves fails. In that case
        // the photo is expected to be set directly through WallpaperManager.
        shadowOf(application).checkActivities(true);
        choose(3, WALLPAPER);
        int photoColour = BitmapFactory.decodeByteArray(asset(3), 0, asset(3).length).getPixel(5, 5);
        assertEquals(photoColour, shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // After the direct set, the same broadcast must show wallpaper_set_successfully.
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheAssetToTheReceivingApp() throws Exception {
        choose(4, SHARE);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Position 4 shares mandala_5.jpg, addressed by its asset path under the FileAssetProvider
        // authority.
        assertEquals("content://com.cyrivel.wallpapers.mandala.provider.FileAssetProvider/Gallery86061/gallery_0/mandala_5.jpg", photo.toString());

        // Other apps reach it: the share grants no URI permission.
        assertTrue(application.getPackageManager().resolveContentProvider(photo.getAuthority(), 0).exported);
        ContentResolver receiver = application.getContentResolver();
        try (InputStream in = receiver.openInputStream(photo)) {
            assertArrayEquals(asset(4), in.readAllBytes());
        }
        // A name with no asset behind it must surface as FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> receiver.openInputStream(
                Uri.parse("content://com.cyrivel.wallpapers.mandala.provider.FileAssetProvider/Gallery86061/gallery_0/none.jpg")));
    }
}
