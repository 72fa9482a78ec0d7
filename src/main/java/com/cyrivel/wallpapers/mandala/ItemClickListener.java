package com.cyrivel.wallpapers.mandala;

/*
 * Receives clicks on the items of a gallery grid.
 */
public interface ItemClickListener {

    void openPhotoDetail(int position);
}
