/*
 * Answers cheap questions about a file before compression, using a header-only decode that loads
 * no pixels.
 */
package com.dratetia.support.photomaster.compress;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * File checks of the compressor.
 */
class DownloadHandler {

    static boolean isImage(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // A file that BitmapFactory cannot read as an image leaves outWidth not positive, so it is
        // rejected here.
        return bounds(path).outWidth > 0;
    }

    static boolean needCompress(int thresholdKb, String path) {
        // Threshold is in KB; the long multiply avoids int overflow, so 100 means more than 102400
        // bytes. A missing file has length 0 and never needs compressing.
        return new File(path).length() > thresholdKb * 1024L;
    }

    static boolean supportsExif(String path) {
        String type = bounds(path).outMimeType;
        // JPEG counts as matched by decoded MIME type or by a case-insensitive .jpg or .jpeg
        // extension.
        return "image/jpeg".equals(type) || path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg");
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
