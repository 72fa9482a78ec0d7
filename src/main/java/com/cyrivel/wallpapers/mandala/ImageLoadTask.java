package com.cyrivel.wallpapers.mandala;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/*
 * Decodes an asset into a square thumbnail off the main thread and caches it. The view gets it
 * only if its tag still holds this path, since a recycled view may wait for another photo by now.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String path;
    private final Resources resources;
    private final int size;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        resources = imageView.getResources();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        size = params != null ? params.width : 0;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            if (photo == null) {
                return null;
            }
            if (size > 0) {
                // The shorter side fills the square cell; the view's centerCrop cuts the rest.
                float scale = (float) size / Math.min(photo.getWidth(), photo.getHeight());
                photo = Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale), true);
            }
            return new BitmapDrawable(resources, photo);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null) {
            ImageCache.getInstance(imageView.getContext()).put(path, drawable);
            if (path.equals(imageView.getTag())) {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
