package com.cyrivel.wallpapers.mandala;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * This activity produces a scrolling page full of thumbnails of each photo in the associated
 * photo gallery.
 *
 * The thumbnails are shown in a RecyclerView grid and loaded from the asset directory.
 * A context menu on each thumbnail allows setting the photo as the device wallpaper or sharing it.
 */

public class Gallery86061 extends AndromoActivity implements ItemClickListener {

    /**
     * Static so the static nested ThumbnailHolder can read it. The value is fixed when the class
     * loads.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isRestricted();
    private static boolean shareEnabled = true;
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
        return "Photo Index";
    }
    
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /*
     * loadAd() is overridden to add the ad to the provided ContentAdLayout in the .xml
     */
    @Override
    public final void loadAd() {
        super.loadAd();
        AdManager.attachAd(this, findViewById(R.id.contentAdLayout));
    }

    ////////////////////////////////////////////////
    /*
     * RecyclerView and other fields for the layout
     */
    /////////////////////////////////////////////////

    // Grid of photo thumbnails
    protected RecyclerView recyclerView;
    // Handles the layout of all the items in the RecyclerView
    protected RecyclerView.LayoutManager layoutManager;
    // Defined below. Creates and binds each of the thumbnails in the grid
    GalleryAdapter adapter;
    // Index of this activity, looked up on create
    int contentIndex = -1;

    /////////////////////////////////////
    /*
     * GridLayout-specific fields
     */
    /////////////////////////////////////

    // Width used to control the size of each item in the grid
    private int itemWidth = 0;
    // Sets the number of horizontal columns for the grid
    private int spanCount = 0;
    // Controls the type of layout (0 = list, 1 = grid), for easy substitution of a different layout style
    private int layoutType = 1;

    
    ////////////////////////////////////////
    /*
     * Fields related to controlling wallpaper browsing and setting
     */
    //////////////////////////////////////
    private int pendingItemPosition;
    private int savedPosition = -1;
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperResultReceiver();
    int pendingPermissionRequest;

    /**
     * Asset path of the photo at the given position, or an empty string.
     */
    private String assetPathFor(int position) {

        String photoPath = "";
        // Indexed by adapter position, so the position must be inside the array. An empty entry
        // yields "", and callers do nothing for it.
        String fileNames[] = getResources().getStringArray(R.array.Gallery86061_photo_files);
        if (!"".equals(fileNames[position])) {
            photoPath = "Gallery86061/gallery_0/" + fileNames[position];
        }

        return photoPath;
    }
    
    private void openSetAsChooser(int position) {
        if (wallpaperEnabled) {
            String assetFileName = assetPathFor(position);

            if (assetFileName != "") {
                // Copy the photo to public storage
                Uri copiedFileUri = saveAssetToStorage(position, wallpaperEnabled);

                // Try to find either a public photo file that already points to this or insert one
                Uri mediaStoreUri = findOrInsertMediaUri(this, new File(copiedFileUri.getPath()));

                // Null means the copy is neither indexed nor on disk, and then nothing is
                // launched.
                if (mediaStoreUri != null) {
                    // Kick off set-as chooser with a new direct link to the public photo
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaStoreUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The receiving app reaches the MediaStore URI through these grants rather
                    // than through its own storage permission.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent result = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));

                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(result);
                    } catch (ActivityNotFoundException nfe) {
                        // Fall back to help if chooser fails
                        if (WallpaperHelper.hasHelp()) {
                            WallpaperHelper.showHelp(this);
                        } else {
                            try {
                                if (assetFileName != "") {
                                    try {
                                        // Raised before setStream so the change broadcast finds it
                                        // set, and dropped again on failure so an unrelated change
                                        // is not reported.
                                        wallpaperPending = true;
                                        InputStream wallpaper = getResources().getAssets().open(assetFileName);
                                        WallpaperManager.getInstance(this).setStream(wallpaper);
                                        wallpaper.close();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * This broadcast receiver gets notified when the system has applied the wallpaper
     */
    final class WallpaperResultReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED is broadcast for any wallpaper change, so the flag limits
            // the message to changes started here. Clearing it keeps a later outside change
            // silent.
            if (wallpaperPending) {
                // Only report success for a wallpaper this activity set
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the asset at the given position into the public pictures folder and asks the media
     * scanner to index the copy.
     *
     * @param position file resource array index
     * @param asWallpaper when true, the copy is named "wallpaper"
     * @return Uri of the copied image which can be used to obtain a public Uri
     */
    private Uri saveAssetToStorage(int position, boolean asWallpaper) {
        Uri assetUri = null;
        Uri destinationUri = null;
        File copiedImageFile = null;

        String assetFileName = assetPathFor(position);

        if (assetFileName != "") {
            assetUri = Uri.parse(assetFileName);

            if (assetUri != null) {
                String lastSegment = assetUri.getLastPathSegment();
                // The extension keeps its dot: "a.jpg" gives ".jpg". Asset names need a dot,
                // because without one lastIndexOf returns -1 and substring(-1) throws.
                String fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));

                final File destDirectory;
                String baseName = lastSegment;

                // Wallpaper copies always use the base name "wallpaper" plus the asset's
                // extension, e.g. "wallpaper.png". uniqueFileName then numbers repeats.
                if (asWallpaper) {
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if (lastSegment == null || "".equals(lastSegment)) {
                    baseName = "image";
                    fileExtension = ".jpg";
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Both branches end in a "Mandala Wallpaper" folder under the public Pictures
                    // directory. The older branch builds the path by hand because
                    // getExternalStoragePublicDirectory exists only from API 8.
                    destDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mandala Wallpaper");
                } else {
                    destDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mandala Wallpaper");
                }

                if (!destDirectory.exists()) {
                    // mkdirs also creates any missing parent folders.
                    destDirectory.mkdirs();
                }

                String directoryPath = destDirectory.getAbsolutePath();
                String newFileName = null;
                if (directoryPath != null) {
                    newFileName = uniqueFileName(directoryPath, baseName, fileExtension);
                }
                if (newFileName != null) {
                    destinationUri = Uri.parse(newFileName);
                }

                if (destinationUri != null) {
                    copiedImageFile = new File(destinationUri.getPath());
                }

                if (copiedImageFile != null) {
                    try {
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetFileName);
                        copyAsset(descriptor, copiedImageFile);
                        // Asks the media scanner to index the copy. This is reached only after
                        // copyAsset returned without throwing.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                        sendBroadcast(mediaScannerIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so the caller finds no file and launches
                        // nothing.
                        copiedImageFile.delete();
                    }
                }
            }
        }

        return destinationUri;
    }

    /**
     * Finds the media store entry for the given image file, or inserts one if the file exists.
     *
     * @return the media uri copy of the provided image file
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String imageFilePath = imageFile.getAbsolutePath();

        // First try to find an existing copy
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { BaseColumns._ID },
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[] { imageFilePath }, null);

        // The match is on the DATA column, the absolute path, so a repeated request for the same
        // file reuses the existing row id instead of inserting a second row.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            cursor.close();
            return Uri
                    .withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (imageFile.exists()) {
            // If there's no existing copy, we create one
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, imageFilePath);
            // Only the path is stored. ContentResolver.insert can return null, which the caller
            // treats like a missing file.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Creates an unused filename using the specified directory, base, and extension.
     *
     * @return the name of a file (in file:// format) that doesn't yet exist
     */
    private static String uniqueFileName(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File destFile = new File(directory, fileName);

        // Make sure we don't overwrite anything
        int counter = 0;
        while (destFile.exists()) {
            // The counter is pre-incremented, so the first alternative is baseName1. With
            // wallpaper.jpg and wallpaper1.jpg present, the result is wallpaper2.jpg, and an
            // existing file is never overwritten.
            fileName = baseName + ++counter + extension;
            destFile = new File(directory, fileName);
        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copy the specified asset to the given destination.
     *
     * @param asset to copy
     * @param destinationFile where asset will be copied
     * @throws IOException on error
     */
    private static void copyAsset(AssetFileDescriptor asset, File destinationFile) throws IOException {
        InputStream source = null;
        OutputStream destination = null;
        try {
            source = new BufferedInputStream(asset.createInputStream());
            destination = new BufferedOutputStream(new FileOutputStream(destinationFile));
            byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 only at end of stream. Writing just bytesRead bytes keeps a short
            // final read from copying stale buffer contents.
            while ((bytesRead = source.read(buffer)) != -1) {
                destination.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so saveAssetToStorage skips the media scan broadcast.
            throw e;
        } finally {
            try {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void applyWallpaper(int requestedPosition) {
        if (wallpaperEnabled) {
            // Below Gingerbread, unless the helper asks for a chooser, the asset is streamed
            // straight into WallpaperManager with no copy on storage. Every other case copies the
            // file and opens a set-as chooser, which is why storage permission is checked first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
                String assetFileName = assetPathFor(requestedPosition);

                if (assetFileName != "") {
                    try {
                        // As in openSetAsChooser, raised before setStream and dropped if the asset
                        // cannot be read.
                        wallpaperPending = true;
                        InputStream wallpaper = getResources().getAssets().open(assetFileName);
                        WallpaperManager.getInstance(this).setStream(wallpaper);
                        wallpaper.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                openSetAsChooser(requestedPosition);
            }
        }
    }


    /*
     * Utility class for creating, recycling, and binding arbitrarily long list of thumbnails
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        int fileArrayResId = R.array.Gallery86061_photo_index_files;
        Resources resources;
        /*
         * Holds the file names of each thumbnail asset, set in the constructor.
         * Using the int position in the onBindViewHolder routine, the asset path can look up the
         * correct asset and bind the thumbnail file to one of the inflated views.
         */
        String[] photoFiles;
        // This leverages the shared ImageCache to reuse BitmapDrawables
        private ImageCache imageCache = null;
        // Used in conjunction with ImageLoadTask to create a properly sized thumbnail
        private int itemSize;
        // Calls back to the Activity's openPhotoDetail method to handle screen transitions
        private ItemClickListener clickListener;
        // Include baseContext provided by Activity to support inflater
        private final LayoutInflater inflater;

        public GalleryAdapter(Context baseContext, int size, ItemClickListener listener) {

            // Pass in baseContext provided by activity
            inflater = LayoutInflater.from(baseContext);
            imageCache = ImageCache.getInstance(baseContext);
            resources = baseContext.getResources();
            photoFiles = resources.getStringArray(fileArrayResId);
            itemSize = size;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /*
         * This method handles the initial setup of each thumbnail
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v, itemSize, clickListener);
        }

        /*
         * Binds each of the thumbnails, including recycling the ones if there are more than fit on
         * the screen at once
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if (thumbHolder != null && thumbHolder.thumbnail != null) {

                // Thumbnails come from Gallery86061_photo_index_files, while assetPathFor reads
                // Gallery86061_photo_files at the same position. The two arrays must list the
                // photos in the same order, and photo_files must be at least as long.
                String photoFilePath = "Gallery86061/gallery_0/" + photoFiles[position];
                ImageLoadTask photoLoader = new ImageLoadTask(thumbHolder.thumbnail, photoFilePath);
                // The tag records which path this recycled view is waiting for. On a cache hit the
                // drawable is applied at once and the tag is cleared.
                thumbHolder.thumbnail.setTag(photoFilePath);
                BitmapDrawable loadThumb = imageCache.getDrawable(photoFilePath, photoLoader);
                if (loadThumb != null) {
                    thumbHolder.thumbnail.setImageDrawable(loadThumb);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(View itemView, int size, ItemClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);

                // With both actions off no listener is set, and a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square thumbnails sized from the itemWidth computed in onCreate.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group Menu.FIRST means set wallpaper and Menu.FIRST + 2 means share, and the
                    // position travels as the item id. These values must match the cases in
                    // onContextItemSelected.
                    menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /*
     * ItemClickListener callback
     */
    @Override
    public final void openPhotoDetail(int position) {

        try {
            // Resolved by name. If the class is absent, the click does nothing.
            Class detailClass = Class.forName("com.cyrivel.wallpapers.mandala.Gallery86061_Content");
            Intent showPhotoIntent = new Intent(this, detailClass);
            // If the detail activity is already in the task, the activities above it are closed
            // rather than a second copy being stacked.
            showPhotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Pass along the position at which to open the photo
            showPhotoIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, showPhotoIntent);
        } catch (ClassNotFoundException cnfe) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register to listen for notification that wallpaper has been set
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Both use the same final receiver instance.
        this.registerReceiver(wallpaperSetReceiver, filter);


        /////////////////////////////////
        /*
         * Figure out the index of this activity.
         */
        /////////////////////////////////

        if (contentIndex == -1) {
            contentIndex = ContentIndexProvider.indexOf(this);
        }

        /////////////////////////////////////////
        /*
         * Grid layout specific setup
         */
        /////////////////////////////////////////

        setUpContent();

        /*
         * Set up RecyclerView. Grid size calculation is based on maximum number of columns
         * with square cells vs. total view width
         */
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();

            // Cells start as a third of the shorter screen side. On a 1080x1920 screen that is
            // min(360, 640) = 360, and 1080 / 360 = 3 columns by integer division. On 1920x1080 it
            // is again 360, and 1920 / 360 = 5.
            itemWidth = Math.min(d.getWidth() / 3, d.getHeight() / 3);
            spanCount = d.getWidth() / itemWidth;
            // When the width is not an exact multiple of the cell, one more column is added so the
            // cells shrink instead of leaving a gap. 1920 / 360.0 = 5.33 gives 6 columns. Even a
            // tiny remainder counts: 1000 wide gives 333, and 3.003 > 3 gives 4 columns.
            if (spanCount < d.getWidth() / (double) itemWidth) {
                spanCount += 1;
            }
            // The final square cell fills the width: 1920 / 6 = 320 px and 1000 / 4 = 250 px.
            // Integer division can leave a few pixels unused, e.g. 1090 / 4 = 272 covers 1088.
            itemWidth = d.getWidth() / spanCount;
            

            // Enforce consistent content sizes
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            /*
             * Create the adapter for this RecyclerView; clicks on a thumbnail come back to
             * openPhotoDetail.
             */
            adapter = new GalleryAdapter(this, itemWidth, this);

            // Add decoration for spacing between grid items
            switch (layoutType) {
                case 1:
                    recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
                    break;
            }
            recyclerView.setAdapter(adapter);
        }
        AdManager.attachAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must stay paired with the registration in onCreate, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperSetReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id carries the adapter position and the group id selects the action, both as
        // added in onCreateContextMenu. The two sides must stay in step.
        int position = item.getItemId();
        // getAdapterPosition() returns RecyclerView.NO_POSITION for a holder that is not
        // bound, so such an item is passed to the superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case Menu.FIRST:
                    // Try to set wallpaper
                    if (wallpaperEnabled) {
                        // Request code 2 is what onRequestPermissionsResult switches on. The
                        // position is kept in a field because the grant arrives in a separate
                        // callback.
                        pendingPermissionRequest = 2;
                        pendingItemPosition = position;
                        // Check for permission to save file(s)
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Explain why storage permission is needed
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String prompt = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        if (i == Dialog.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery86061.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).create().show();
                            } else {
                                // Ask for storage permission
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission already held, so the wallpaper is applied at once.
                            applyWallpaper(pendingItemPosition);
                        }
                    }
                    break;
                case (Menu.FIRST + 1):
                    // Nothing to do for this group
                    break;
                case (Menu.FIRST + 2):
                    // Start share chooser
                    if (shareEnabled) {
                        Intent shareIntent = shareEnabled ? new Intent(Intent.ACTION_SEND) : null;
                        Intent chooser = null;
                        if (shareIntent != null) {
                            shareIntent.setType("image/jpeg");
                            String assetFileName = assetPathFor(position);
                            if (assetFileName != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.cyrivel.wallpapers.mandala.provider.FileAssetProvider/".concat(assetFileName)));
                                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /////////////////////////////////////////////////////////////////////////////////
    /*
     * Receive result of the storage permission request made before setting a wallpaper.
     */
    /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An interrupted request delivers empty arrays, hence the length check. A denial
                // does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, so apply the wallpaper
                    applyWallpaper(pendingItemPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
