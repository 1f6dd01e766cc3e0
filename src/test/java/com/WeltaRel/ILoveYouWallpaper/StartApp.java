/*
 * Helpers used by the other tests, plus one test of their own. launch finds the launcher activity
 * through the package manager's launch intent and builds it with Robolectric using that same
 * intent. awaitPhotos alternates short sleeps with main-looper idles, which lets the ImageLoader
 * worker finish and its posted callbacks run. start draws the launched window into a bitmap and
 * saves it as a PNG.
 */
package com.WeltaRel.ILoveYouWallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as Android would, from the manifest's launcher activity, and writes
 * target/screen.png of its window: mvn test -Dtest=StartApp (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launcher entry, so the tests follow whichever
        // activity the manifest marks as the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the window visible, so the views are laid out
        // before the photos are awaited.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        awaitPhotos(activity.getWindow().getDecorView());
        return activity;
    }

    /** Runs the main looper until every image view under root shows its photo. */
    static void awaitPhotos(View root) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s in all. On timeout it returns without failing,
        // leaving the caller's own assertions to catch a missing photo.
        for (int i = 0; i < 500 && missingPhoto(root); i++) {
            // The sleep gives the real background thread time to decode; idle then runs the
            // callbacks it posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean missingPhoto(View view) {
        if (view instanceof ImageView) {
            // Any ImageView counts, including one meant to stay empty, and such a view would make
            // the wait run to its limit.
            return ((ImageView) view).getDrawable() == null;
        }
        // A view that is neither an ImageView nor a ViewGroup never enters the loop, so it counts
        // as having no missing photo.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (missingPhoto(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void start() throws Exception {
        View window = launch().getWindow().getDecorView();
        // The window already has its laid-out size here; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target directory must already exist, as it does in a Maven build; otherwise
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
