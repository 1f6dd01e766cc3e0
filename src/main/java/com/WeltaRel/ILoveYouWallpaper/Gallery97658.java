/*
 * Shows the app's bundled asset photos as a grid of square thumbnails, opens a detail screen on
 * tap, and offers a long-press menu to set a photo as wallpaper or share it. Choosing wallpaper
 * first checks the storage write permission. The photo's position is kept in pendingPosition
 * across the permission request and read back in onRequestPermissionsResult. setWallpaper then
 * either streams the asset straight into WallpaperManager or copies it to public Pictures, looks
 * up or creates its MediaStore entry and offers it through an ATTACH_DATA chooser. A receiver
 * registered in onCreate and unregistered in onDestroy reports success only for the direct path.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery97658 extends AndromoActivity implements PhotoClickListener {

    /**
     * Evaluated once when the class loads and shared by all instances and the nested holder. It
     * hides the wallpaper menu entry and turns setWallpaper and attachAsWallpaper into no-ops.
     */
    private static boolean featureEnabled = !FeatureGate.isWallpaperDisabled();

    /**
     * Never changed in this class, so the share entry is always offered and every holder gets a
     * context-menu listener.
     */
    private static boolean shareEnabled = true;

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    PhotoAdapter adapter;

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before a permission request and read by the rationale dialog's listener, so it
     * matches the code onRequestPermissionsResult handles.
     */
    int permissionRequestCode;

    /**
     * Adapter position of the photo waiting for wallpaper; it must survive until the permission
     * result arrives.
     */
    private int pendingPosition;

    /**
     * -1 means not yet resolved; onCreate fills it only in that case.
     */
    int resolvedLayout = -1;

    private int selectedIndex = -1;

    /**
     * Raised only by setWallpaperDirectly and cleared by the receiver after its toast, so a
     * wallpaper change from elsewhere shows nothing.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private int thumbnailSize = 0;

    private int columnCount = 0;

    /**
     * 1 gives a grid with spacing; 0 and any other value give a single-column list.
     */
    private int layoutMode = 1;

    // Copies the asset photo into the public pictures folder and returns its file:// uri.
    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        // Without a photo path, nothing is copied and null is returned.
        String photoPath = getPhotoPath(position);
        File file = null;
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension runs from the last dot to the end, so "heart.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                // For wallpaper the base name is replaced and the extension kept, so "heart.png"
                // becomes "wallpaper.png" before uniqueFilePath adds any number.
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // Both branches point at the same app-named folder under Pictures; only how the
                // Pictures root is found differs by API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "I love you Wallpaper");
                } else {
                    directory = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +
                                    "I love you Wallpaper");
                }
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFilePath(absolutePath, fileName, extension);
                }
                Uri uri;
                if (absolutePath != null) {
                    uri = Uri.parse(absolutePath);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        // The media-scanner broadcast follows the copy so gallery apps can index
                        // the new file.
                        copyStream(getResources().getAssets().openFd(photoPath), file);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    } catch (IOException e) {
                        // A partial copy is deleted, so no MediaStore row is found or made for it
                        // and nothing is offered as the wallpaper.
                        e.printStackTrace();
                        file.delete();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore image row whose _data column equals the file's path and returns
     * EXTERNAL_CONTENT_URI with that _id appended. With no row and an existing file, it inserts a
     * row holding only the path and returns the new uri. With no row and no file it returns null.
     * The cursor is closed in finally on every path, including the insert.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        try {
            // A null cursor is handled the same as an empty result.
            if (query == null || !query.moveToFirst()) {
                if (file.exists()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", absolutePath);
                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                return null;
            }
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(query.getInt(query.getColumnIndex("_id"))));
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    private static String uniqueFilePath(String directory, String baseName, String extension) {
        File file = new File(directory, baseName + extension);
        int i = 0;
        while (file.exists()) {
            i++;
            file = new File(directory, baseName + i + extension);
        }
        return "file://" + directory + File.separator + file.getName();
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, then closes input and then output in
     * finally. Any IOException is printed and rethrown so copyAssetToPictures can delete the
     * partial file.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Re-reads the photo_files array on every call and prefixes the asset folder, so "heart.jpg"
     * becomes "Gallery97658/gallery_1/heart.jpg". An empty entry gives "". The index comes from
     * the adapter, which counts photo_index_files, so the two arrays must line up by position.
     */
    private String getPhotoPath(int i) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery97658_photo_files);
        return photoFiles[i] != "" ? "Gallery97658/gallery_1/" + photoFiles[i] : "";
    }

    /**
     * The direct path runs only below Gingerbread when WallpaperFallback reports no chooser
     * support. Every other case goes through the chooser. Both paths are skipped entirely when the
     * feature is off.
     */
    private void setWallpaper(int i) {
        if (featureEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.supportsChooser()) {
                setWallpaperDirectly(i);
            } else {
                attachAsWallpaper(i);
            }
        }
    }

    /**
     * Streams the asset straight into WallpaperManager; try-with-resources closes the stream after
     * setStream whether or not it fails.
     */
    private void setWallpaperDirectly(int i) {
        String photoPath = getPhotoPath(i);
        if (photoPath != "") {
            try (InputStream inputStream = getResources().getAssets().open(photoPath)) {
                // The flag is raised before setStream so that the WALLPAPER_CHANGED broadcast it
                // triggers shows the success toast. It is cleared if the asset cannot be
                // opened or written.
                this.wallpaperPending = true;
                WallpaperManager.getInstance(this).setStream(inputStream);
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * forWallpaper is always true at this point because of the featureEnabled check, so the copy
     * is named wallpaper with a number added as needed.
     */
    private void attachAsWallpaper(int i) {
        if (featureEnabled) {
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                Uri copiedUri = copyAssetToPictures(i, featureEnabled);
                // The MediaStore uri, rather than the file uri, is what the chooser passes on; a
                // null result means no chooser is shown.
                Uri mediaUri = findOrInsertMediaUri(this, new File(copiedUri.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets the receiving app open the content uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start its own task instead of joining this
                    // activity's stack.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the chooser, the order of fallbacks is
                        // WallpaperFallback's own screen if available, otherwise the direct
                        // stream. A NullPointerException from the direct path is ignored.
                        if (WallpaperFallback.isAvailable()) {
                            WallpaperFallback.launch(this);
                            return;
                        }
                        try {
                            setWallpaperDirectly(i);
                        } catch (NullPointerException e2) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void openPhotoDetail(int i) {
        try {
            Intent intent = new Intent(this, Class.forName("com.WeltaRel.ILoveYouWallpaper.Gallery97658_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", i);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery97658_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether Up navigation reaches a parent is decided by the shared helper for the
        // "material" style.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent = null;
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (!featureEnabled) {
                    return true;
                }
                // The position is stored before any permission request because the grant is
                // handled later, in onRequestPermissionsResult.
                this.permissionRequestCode = 2;
                this.pendingPosition = itemId;
                // Writing the copy to public pictures needs WRITE_EXTERNAL_STORAGE first.
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // The rationale dialog appears only when the system says one is due; otherwise
                    // the request is made at once with the same code 2.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                // The same listener is attached to both buttons, and only the
                                // positive one requests the permission.
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery97658.this,
                                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                            Gallery97658.this.permissionRequestCode);
                                }
                            }
                        };
                        new AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request))
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener).create().show();
                        return true;
                    }
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                    return true;
                }
                // With the permission already granted, the wallpaper is set right away.
                setWallpaper(this.pendingPosition);
                return true;
            case 2:
                return true;
            case 3:
                if (!shareEnabled) {
                    return true;
                }
                if (shareEnabled) {
                    // The shared uri points at the app's FileAssetProvider with the asset path
                    // appended, for example
                    // ".../FileAssetProvider/Gallery97658/gallery_1/heart.jpg". The type is always
                    // image/jpeg, whatever the extension. An empty path leaves intent null, so
                    // nothing is started.
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("image/jpeg");
                    String photoPath = getPhotoPath(itemId);
                    if (!photoPath.equals("")) {
                        shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.WeltaRel.ILoveYouWallpaper.provider.FileAssetProvider/" + photoPath));
                        intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    }
                }
                if (intent == null) {
                    return true;
                }
                startActivity(intent);
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered before the view setup so that any wallpaper change during this activity's
        // life is seen; onDestroy unregisters it.
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        if (this.resolvedLayout == -1) {
            this.resolvedLayout = LayoutResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery97658_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            // A thumbnail starts at a third of the shorter display side. The column count is
            // rounded up and the size is then recomputed to fill the width. For 1080x1920:
            // min(360,640)=360, 1080/360=3 columns, size 360. For 1920x1080: 360, 1920/360=5 but
            // 5<5.33 so 6 columns, size 1920/6=320.
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
            if (this.columnCount < (double) defaultDisplay.getWidth() / this.thumbnailSize) {
                this.columnCount++;
            }
            this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoAdapter(this, this.thumbnailSize, this);
            if (this.layoutMode == 1) {
                // Spacing is added only in grid mode.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Loads the banner into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(this.pendingPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // This layout must provide the recycler and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array and hands clicks and
     * context menus to each holder. Loading goes through the shared ImageLoader.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {

        private ImageLoader imageLoader = null;

        int photoFilesResId = R.array.Gallery97658_photo_index_files;

        private final LayoutInflater inflater;

        private PhotoClickListener clickListener;

        String[] photoFiles;

        Resources resources;

        private int thumbnailSize;

        public PhotoAdapter(Context context, int i, PhotoClickListener photoClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoFilesResId);
            this.thumbnailSize = i;
            this.clickListener = photoClickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(ThumbnailHolder thumbnailHolder, int i) {
            if (!(thumbnailHolder == null || thumbnailHolder.thumbnail == null)) {
                String str = "Gallery97658/gallery_1/" + this.photoFiles[i];
                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(thumbnailHolder.thumbnail, str);
                thumbnailHolder.thumbnail.setTag(str);
                BitmapDrawable drawable = this.imageLoader.loadDrawable(str, imageLoadCallback);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ThumbnailHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false), this.thumbnailSize, this.clickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener;

            ImageView thumbnail = null;

            /**
             * Each thumbnail is forced to a square of the computed size. The context-menu listener
             * is attached only when at least one menu action is enabled.
             */
            public ThumbnailHolder(View view, int i, PhotoClickListener photoClickListener) {
                super(view);
                this.clickListener = photoClickListener;
                view.setOnClickListener(this);
                if (Gallery97658.featureEnabled || Gallery97658.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(i, i));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.clickListener != null) {
                    this.clickListener.openPhotoDetail(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                int adapterPosition = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery97658.featureEnabled) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery97658.shareEnabled) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Listens for the WALLPAPER_CHANGED broadcast and shows the success toast only while
     * wallpaperPending is set. It clears the flag so a later change shows no second toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery97658.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery97658.this.wallpaperPending = false;
            }
        }
    }
}
