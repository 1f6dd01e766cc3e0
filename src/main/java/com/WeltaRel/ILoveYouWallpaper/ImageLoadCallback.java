/*
 * Pairs an image view with the asset path it was asked to show. The view's tag stands for the
 * latest request, so a result that arrives late for an older path is dropped.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Shows a loaded photo in its view, unless the view has been handed another photo meanwhile. */
public class ImageLoadCallback {

    private final ImageView imageView;

    private final String path;

    public ImageLoadCallback(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        // A null tag, or a tag that is not an equal string, never matches, so the drawable is not
        // shown.
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
