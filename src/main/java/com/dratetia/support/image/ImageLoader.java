/*
 * Reads an image on a two-thread pool, decodes it downsampled to a size bound and delivers it on
 * the main thread to the view, the target or both. display tags the view with the url and serves a
 * memory-cache hit at once; otherwise read and decode run in the background, and deliver checks
 * the tag before drawing.
 */
package com.dratetia.support.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.animation.NoAnimation;
import com.dratetia.support.imageloader.CallbackMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads http(s), file, content and plain-path images off the main thread, downsampled to the
 * view (or the screen before layout), with a small memory cache.
 */
public class ImageLoader {
    /**
     * Two threads bound how many images are read and decoded at once; further requests wait in the
     * pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * sizeOf returns byte counts, so the limit is 16 MiB of pixel data, not 16 entries; a
     * 1000x1000 ARGB_8888 bitmap takes 4,000,000 bytes.
     */
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static OkHttpClient client;

    public static void display(@Nullable Context context, final ImageRequest request) {
        final ImageView view = request.imageView;
        if (context == null && view != null) {
            context = view.getContext();
        }
        if (context == null || request.url == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        if (view != null) {
            // The tag marks the latest url asked for this view; deliver compares against it.
            view.setTag(request.url);
            if (request.placeholder != 0) {
                view.setImageResource(request.placeholder);
            }
        }
        // Any mode except NONE, including null from defaultOptions, reads and fills the memory
        // cache.
        final boolean cached = request.callbackMessage != CallbackMessage.NONE;
        Bitmap hit = cached ? memory.get(request.url) : null;
        if (hit != null) {
            deliver(appContext, request, hit);
            return;
        }
        // Before layout the view measures 0, so the screen size is used as the decode bound
        // instead.
        final int width = view != null && view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        final int height = view != null && view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(appContext, request.url, width, height);
                // A failed read or decode ends the request silently: the placeholder stays and the
                // target is not called.
                if (bitmap == null) {
                    return;
                }
                if (cached) {
                    memory.put(request.url, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(appContext, request, bitmap);
                    }
                });
            }
        });
    }

    private static void deliver(Context context, ImageRequest request, Bitmap bitmap) {
        ImageView view = request.imageView;
        // A view whose tag has changed to another url since the request is left alone.
        if (view != null && request.url.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
        if (request.target != null) {
            request.target.onResourceReady(new BitmapDrawable(context.getResources(), bitmap), NoAnimation.<Drawable>get());
        }
    }

    @Nullable
    private static Bitmap decode(Context context, String url, int width, int height) {
        try {
            byte[] data = read(context, url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more still covers both bounds: a
            // 4000x3000 image for a 500x500 bound goes 1, 2, 4 and stops, since 3000/8 is 375, so
            // it decodes at 1000x750.
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] read(Context context, String url) throws IOException {
        // Any url starting with "http" goes over the network, which covers both http and https.
        if (url.startsWith("http")) {
            synchronized (ImageLoader.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                return response.body().bytes();
            }
        }
        // Other urls are used as file or content uris when they carry that scheme, or else treated
        // as a bare path and turned into a file uri.
        Uri uri = url.startsWith("file://") || url.startsWith("content://") ? Uri.parse(url) : Uri.fromFile(new java.io.File(url));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("No stream for " + url);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
