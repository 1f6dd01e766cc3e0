/*
 * Robolectric tests that start the app from its launcher activity and drive the grid, the photo
 * screen, the long-press menu, and the wallpaper and share flows. They check started intents,
 * saved files, toasts and the asset provider. Each test begins with ImageLoader's singleton
 * cleared. Most tests go through pick, which long-presses a cell, chooses a menu row and runs the
 * main looper. DeviceWallpaper shadows WallpaperManager, so a wallpaper that is set directly can
 * be read back or made to fail.
 */
package com.WeltaRel.ILoveYouWallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics mode makes BitmapFactory really decode the JPEG assets, so pixel comparisons and
 * bitmap-backed drawables mean something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery97658Test {

    /**
     * The permission needed to save photo copies under the public Pictures folder.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test is a fresh start of the app: no photo is decoded yet. */
    @Before
    public void newProcess() {
        // ImageLoader's static instance and its cache would outlive a test. Clearing it makes each
        // test decode its own photos with a loader built on that test's application context.
        ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
    }

    private RecyclerView grid(Gallery97658 activity) {
        return activity.findViewById(R.id.recycler);
    }

    /** Long-presses the thumbnail at position and picks the menu entry. */
    private void pick(Gallery97658 activity, int position, int entry) {
        // getChildAt counts laid-out children from the first one on screen, so position is an
        // adapter position only while the grid is not scrolled.
        grid(activity).getChildAt(position).performLongClick();
        // The long press shows an AlertDialog whose list holds the menu entries; the latest one
        // shown is taken.
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(menu).performItemClick(entry);
        // Runs whatever the item click posted, such as a chooser start or a permission request,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] asset(String name) throws IOException {
        // The same asset folder that Gallery97658_Content builds its paths from.
        return read(app.getAssets().open("Gallery97658/gallery_1/" + name));
    }

    private static byte[] read(InputStream in) throws IOException {
        // Closes the stream once it has been read in full.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private File saved(String name) {
        // Where saved copies are expected: a folder named after the app inside the public Pictures
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "I love you Wallpaper/" + name);
    }

    @Test
    @Config(qualifiers = "w1000dp-h1600dp")
    public void startShowsTitleAndASquareThumbnailPerPhotoInComputedColumns() throws Exception {
        Gallery97658 activity = (Gallery97658) StartApp.launch();
        assertEquals(app.getString(R.string.Gallery97658_activity_title), activity.getActionBar().getTitle());
        // The grid is the top screen, so it must show no Up arrow.
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        RecyclerView grid = grid(activity);
        // 1000x1600: min(333, 533) = 333 rounds up to 4 columns of 250.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        int photos = app.getResources().getStringArray(R.array.Gallery97658_photo_index_files).length;
        assertEquals(photos, grid.getAdapter().getItemCount());
        assertEquals(photos, grid.getChildCount());
        // The gap between the right edge of the first cell and the left edge of the second, in the
        // same row.
        assertEquals(4, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
        for (int i = 0; i < photos; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(250, thumbnail.getWidth());
            assertEquals(250, thumbnail.getHeight());
            // launch has already waited for every image view to get a drawable, so each thumbnail
            // here holds a decoded bitmap.
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void tapOpensThatPhotoWithUpBackToTheGrid() throws Exception {
        Gallery97658 activity = (Gallery97658) StartApp.launch();
        // Position 2 must give an explicit intent for the photo screen carrying index_position 2;
        // the default of -1 shows whether the extra was really set.
        grid(activity).getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery97658_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));

        // setup runs create, start and resume, so the photo screen's onCreate has already queued
        // the decode.
        Gallery97658_Content photo = Robolectric.buildActivity(Gallery97658_Content.class, started).setup().get();
        // The photo arrives through the loader's worker thread and a main-looper post, so the
        // looper is run until the view has a drawable.
        StartApp.awaitPhotos(photo.photoView);
        BitmapDrawable shown = (BitmapDrawable) photo.photoView.getDrawable();
        // Position 2 is blue.jpg; sameAs compares the pixels of a fresh decode with those of the
        // bitmap on screen.
        assertTrue(BitmapFactory.decodeStream(app.getAssets().open("Gallery97658/gallery_1/blue.jpg")).sameAs(shown.getBitmap()));
        assertEquals(app.getString(R.string.Gallery97658_activity_title), photo.getActionBar().getTitle());
        // Up is shown because activity_000_classes names a class that loads and is not the photo
        // screen itself.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, photo.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // clickMenuItem goes through onOptionsItemSelected, which returns true only when a parent
        // class was found.
        assertTrue(shadowOf(photo).clickMenuItem(android.R.id.home));
        assertEquals(Gallery97658.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(photo.isFinishing());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPosition() throws Exception {
        Gallery97658 activity = (Gallery97658) StartApp.launch();
        grid(activity).getChildAt(1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(dialog).getTitle().toString());
        ListView menu = dialog.getListView();
        assertEquals(2, menu.getCount());
        // Each row is {group id, title}: the wallpaper entry is in group 1 and the share entry in
        // group 3, both with item id 1.
        int[][] expected = {{1, R.string.photo_context_menu_wallpaper}, {3, R.string.photo_context_menu_share}};
        for (int i = 0; i < expected.length; i++) {
            MenuItem item = (MenuItem) menu.getItemAtPosition(i);
            assertEquals(expected[i][0], item.getGroupId());
            assertEquals(1, item.getItemId());
            assertEquals(app.getString(expected[i][1]), item.getTitle().toString());
        }
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOpensTheSetAsChooser() throws Exception {
        // The permission is granted up front, so no request interrupts the save.
        shadowOf(app).grantPermissions(WRITE);
        Gallery97658 activity = (Gallery97658) StartApp.launch();
        // Position 1 is green.jpg; entry 0 is the wallpaper entry.
        pick(activity, 1, 0);
        // The saved copy must match the asset byte for byte.
        assertArrayEquals(asset("green.jpg"), read(new FileInputStream(saved("wallpaper.jpg"))));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data is a MediaStore images uri, so the copy was registered with the media store
        // rather than shared as a file path.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));

        // A second save of the same photo must find wallpaper.jpg taken and write wallpaper1.jpg
        // next to it.
        pick(activity, 1, 0);
        assertTrue(saved("wallpaper1.jpg").exists());
    }

    @Test
    public void withoutPermissionItIsAskedForAndOnlyAGrantSetsTheRememberedPhoto() throws Exception {
        Gallery97658 activity = (Gallery97658) StartApp.launch();
        pick(activity, 3, 0);
        // Without the grant, the wallpaper entry asks for the permission with request code 2
        // instead of saving.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // When a rationale is wanted, the app first shows its own support-library dialog; that
        // dialog's positive button asks for the permission again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        pick(activity, 0, 0);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Drops intents started so far, so the next assertions see only what the result callbacks
        // start.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The grant is recorded in the shadow as well as passed in the result.
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // The photo saved is red.jpg from position 0, the later pick, not yellow.jpg from position
        // 3.
        assertArrayEquals(asset("red.jpg"), read(new FileInputStream(saved("wallpaper.jpg"))));
    }

    /** The device's wallpaper service: keeps what is set and announces the change. */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {

        /**
         * Bytes of the last stream set. The field is static, so they persist from one test to the
         * next.
         */
        static byte[] wallpaper;

        /**
         * When non-null, setStream throws this instead of storing. The field is static, so each
         * test that uses the shadow must set or clear it first.
         */
        static IOException refusal;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Gives a bare WallpaperManager whose setStream is the shadow's own method below.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setStream(InputStream data) throws IOException {
            if (refusal != null) {
                throw refusal;
            }
            // read takes the whole stream and closes it.
            wallpaper = read(data);
            // Announces the change the way the platform would, so any receiver the app registered
            // for it runs.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        }
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void withNoAppForTheChooserTheWallpaperIsSetDirectlyAndConfirmedOnce() throws Exception {
        // Cleared because an earlier run may have left a refusal in the static field.
        DeviceWallpaper.refusal = null;
        shadowOf(app).grantPermissions(WRITE);
        // checkActivities(true) makes startActivity throw when no activity matches. The chooser
        // start therefore fails, and the app has to set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        Gallery97658 activity = (Gallery97658) StartApp.launch();
        // Position 2 is blue.jpg.
        pick(activity, 2, 0);
        assertArrayEquals(asset("blue.jpg"), DeviceWallpaper.wallpaper);
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A further change broadcast must not add a toast, so the success is confirmed exactly
        // once.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // The next setStream call throws, so the app must report failure.
        DeviceWallpaper.refusal = new IOException("unreadable photo");
        pick(activity, 0, 0);
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // One success toast plus one failure toast; the extra broadcast adds nothing.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsTheProvidersUriAndTheProviderServesThePhoto() throws Exception {
        Gallery97658 activity = (Gallery97658) StartApp.launch();
        // Position 3 is yellow.jpg; entry 1 is the share entry.
        pick(activity, 3, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the provider's full class name, and the path is the asset path itself.
        assertEquals("content://com.WeltaRel.ILoveYouWallpaper.provider.FileAssetProvider/Gallery97658/gallery_1/yellow.jpg", stream.toString());
        // Reading through ContentResolver goes through the provider's openAssetFile, so this
        // checks that the provider serves the real asset bytes.
        assertArrayEquals(asset("yellow.jpg"), read(app.getContentResolver().openInputStream(stream)));
        try {
            // Appending none.jpg gives a path that matches no asset, so openFd fails and the
            // provider throws FileNotFoundException.
            app.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "none.jpg"));
            throw new AssertionError("an unknown asset must not open");
        } catch (FileNotFoundException expected) {
        }
    }
}
