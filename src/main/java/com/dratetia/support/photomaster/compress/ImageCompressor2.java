/*
 * Decodes in two passes, from bytes or from a file path. The first pass reads only the dimensions,
 * sampleSize picks a power-of-two step from them, and the second pass decodes the pixels at that
 * step. A smaller bitmap is never scaled up.
 */
package com.dratetia.support.photomaster.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images downsampled by a power of two until the long side is at most 1600 px.
 */
public class ImageCompressor2 {
    private static final int MAX_SIDE = 1600;

    public static Bitmap compress(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        // The bounds pass leaves outWidth and outHeight filled; when they cannot be read they are
        // not positive and sampleSize returns 1.
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options bounds) {
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // Doubles until the long side fits. For 4000 px: 4000 and then 2000 are above 1600, 1000
        // is not, so sample is 4. For 1600 px it stays 1.
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }
}
