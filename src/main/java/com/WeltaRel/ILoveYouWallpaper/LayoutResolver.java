/*
 * Masks the configuration's screenLayout bits down to the size class alone, dropping the
 * long-screen and layout-direction bits.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.app.Activity;
import android.content.res.Configuration;

final class LayoutResolver {

    /** The screen's size class, one of Configuration.SCREENLAYOUT_SIZE_*. */
    static int resolve(Activity activity) {
        return activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
