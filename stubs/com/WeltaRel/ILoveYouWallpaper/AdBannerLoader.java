// Stand-in for the ad network's banner loader: no ad service is reached here, so it shows no ad.
package com.WeltaRel.ILoveYouWallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

final class AdBannerLoader {

    static void load(Activity activity, LinearLayout adLayout) {
    }
}
