/*
 * Receives the adapter position of a grid photo to open.
 */
package com.WeltaRel.ILoveYouWallpaper;

public interface PhotoClickListener {
    void openPhotoDetail(int position);
}
