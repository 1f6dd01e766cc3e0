/*
 * Two static switches are read through supportsChooser and isAvailable. launch sends
 * ACTION_SET_WALLPAPER, which opens whatever app handles wallpaper picking.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.app.Activity;
import android.content.Intent;

/** Options for setting a wallpaper when the "Set as" chooser can't be used. */
final class WallpaperFallback {

    /**
     * No method of this class assigns it, so supportsChooser always returns true.
     */
    private static boolean chooserSupported = true;

    /** Whether the platform's wallpaper picker is used when the chooser can't start. */
    private static boolean pickerEnabled = false;

    static boolean supportsChooser() {
        return chooserSupported;
    }

    static boolean isAvailable() {
        return pickerEnabled;
    }

    static void launch(Activity activity) {
        // startActivity throws ActivityNotFoundException when no app handles ACTION_SET_WALLPAPER.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
