/*
 * A single process-wide instance decodes asset images one at a time on one background thread and
 * keeps each decoded bitmap in a map keyed by asset path. It posts each result back to the main
 * thread. A caller gets a drawable at once on a cache hit, otherwise null now and a callback
 * later.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Decodes asset photos off the main thread and keeps each decoded photo for the app's lifetime. */
public final class ImageLoader {

    /**
     * Created once by getInstance and kept for the whole process.
     */
    private static ImageLoader instance;

    private final Context context;

    /**
     * Entries are only added, never removed. The map is concurrent because the worker thread
     * writes to it while the main thread reads it.
     */
    private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();

    /**
     * A single worker thread, so decodes run one at a time, in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so callbacks that touch views run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that two threads can't create two instances. The application context is
     * stored, not the activity that was passed in.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the photo at once when it was decoded before. Otherwise returns null, decodes it in
     * the background and hands it to the callback on the main thread.
     */
    public BitmapDrawable loadDrawable(final String path, final ImageLoadCallback callback) {
        final Resources resources = context.getResources();
        // Two requests for the same path that is not yet cached both queue a decode; the later put
        // replaces the earlier bitmap.
        Bitmap cached = cache.get(path);
        if (cached != null) {
            // A new drawable wraps the shared bitmap on each call, so several views can show one
            // decoded bitmap.
            return new BitmapDrawable(resources, cached);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                // try-with-resources closes the asset stream on both success and failure.
                try (InputStream in = context.getAssets().open(path)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // A missing asset ends the task silently: no callback runs, so the view stays
                    // empty.
                    return;
                }
                // decodeStream gives null for data it can't decode, and that ends the task in the
                // same way.
                if (bitmap == null) {
                    return;
                }
                // The bitmap is cached before the post, so any request made after this point gets
                // it synchronously.
                cache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; the callback decides whether its view still
                        // wants this path.
                        callback.onImageLoaded(new BitmapDrawable(resources, bitmap));
                    }
                });
            }
        });
        return null;
    }
}
