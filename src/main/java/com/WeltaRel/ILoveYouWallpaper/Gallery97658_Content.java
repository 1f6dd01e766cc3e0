/*
 * Shows one photo full screen. The index from the intent picks a file name from a string array,
 * and the asset path built from it is set as the view's tag. ImageLoader then either returns a
 * cached drawable at once, or later hands the photo to an ImageLoadCallback that checks that tag.
 * The Up arrow depends on NavigationHelper finding a parent class.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** The photo screen: the full photo at the grid position given as "index_position". */
public class Gallery97658_Content extends AndromoActivity {

    /**
     * One helper, which has no fields, is shared by every instance.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Created in setContentView, which the base onCreate calls, so it exists before this class's
     * onCreate uses it.
     */
    ImageView photoView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery97658_activity_title);
        // A missing extra gives 0, the first photo; an index past the array's end throws
        // ArrayIndexOutOfBoundsException on the next line.
        int index = getIntent().getIntExtra("index_position", 0);
        String path = "Gallery97658/gallery_1/" + getResources().getStringArray(R.array.Gallery97658_photo_files)[index];
        // The tag must be set before loading, because the callback only shows the photo while the
        // view's tag still equals this path.
        this.photoView.setTag(path);
        BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(path, new ImageLoadCallback(this.photoView, path));
        // Null means the decode is running in the background, and the callback will set the
        // drawable later.
        if (drawable != null) {
            this.photoView.setImageDrawable(drawable);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery97658_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // True only when a parent class name loads and differs from this class, so the Up arrow is
        // shown only where onOptionsItemSelected has somewhere to go.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        this.photoView = new ImageView(this);
        setContentView(this.photoView);
    }
}
