/*
 * Starts the given intent from the given activity; it does nothing else.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.app.Activity;
import android.content.Intent;

final class ActivityLauncher {

    static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
