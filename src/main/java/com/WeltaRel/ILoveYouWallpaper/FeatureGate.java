/*
 * Reads the framework's own boolean resource config_enableWallpaperService, looked up by name.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.content.res.Resources;

final class FeatureGate {

    /** True when the platform's wallpaper service is switched off. */
    static boolean isWallpaperDisabled() {
        Resources system = Resources.getSystem();
        // If the platform has no such resource, getIdentifier gives 0 and getBoolean throws
        // Resources.NotFoundException.
        return !system.getBoolean(system.getIdentifier("config_enableWallpaperService", "bool", "android"));
    }
}
