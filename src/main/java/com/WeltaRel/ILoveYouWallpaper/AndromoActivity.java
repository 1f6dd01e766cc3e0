/*
 * Subclasses supply their content view, whether the action bar is used, and their parent screens
 * as class names. onCreate sets the subclass view first and only then touches the action bar. The
 * Up item asks NavigationHelper for the first parent class that loads, then reopens that parent
 * and closes this screen. The Up arrow is shown according to the subclass's isParentReachable,
 * which may or may not use the same lookup, so a subclass decides whether the arrow and its target
 * agree.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's screens: the subclass gives its content view, and the action bar shows the
 * screen's title and, where a parent screen exists, the Up arrow back to it.
 */
public abstract class AndromoActivity extends Activity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView();
        if (isToolbarEnabled()) {
            // getActionBar gives null when the window's theme has no action bar, so
            // isToolbarEnabled must only return true for screens whose theme has one.
            getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home (Up) item is routed here; any other item, or Up with no loadable parent,
        // falls through to the platform's own handling.
        Class<?> parent = menuItem.getItemId() == android.R.id.home ? NavigationHelper.parentClass(this) : null;
        if (parent == null) {
            return super.onOptionsItemSelected(menuItem);
        }
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing parent instance in the task to the top and
        // closes the screens above it, instead of stacking a new copy; finish() then closes this
        // screen as well.
        startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        return true;
    }

    /** A hook for screens that load their ads after the content. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    public static class NavigationHelper {

        /** The first parent screen that loads and is not the activity itself, or null. */
        static Class<?> parentClass(AndromoActivity activity) {
            // Names are tried in array order. A name whose class can't be found is skipped. A name
            // of this activity's own exact class is also skipped, so Up never reopens the same
            // screen.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(name);
                    if (parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException e) {
                }
            }
            return null;
        }

        /**
         * style is ignored; the answer depends only on whether parentClass finds a class.
         */
        public boolean isParentReachable(AndromoActivity activity, String style) {
            return parentClass(activity) != null;
        }
    }
}
