/*
 * Picks camera picture and preview sizes by aspect ratio. Ratio differences within 0.01 count as
 * equal, and among equals the larger size wins. bestDiff keeps the smaller difference, so a run of
 * near ties does not drift away from the target.
 */
package com.dratetia.support.photomaster.takephoto;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

class CameraSizeUtils {

    /**
     * The largest picture size whose landscape ratio is closest to previewHeight / previewWidth.
     */
    static Camera.Size findPictureSize(Camera.Parameters params, int previewHeight, int previewWidth) {
        // Compared against width / height of each size; e.g. 1920 and 1080 give 1.778, so a
        // 1920×1080 picture size matches. A preview width of 0 falls back to 4:3.
        double target = previewWidth == 0 ? 4 / 3d : previewHeight / (double) previewWidth;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : params.getSupportedPictureSizes()) {
            double diff = Math.abs(size.width / (double) size.height - target);
            // Ties are broken by area; with no supported sizes the loop is skipped and null is
            // returned.
            if (best == null || diff < bestDiff - 0.01
                    || Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    /**
     * The preview size closest to the ratio, the largest that fits the screen.
     */
    static Camera.Size findPreviewSize(Context context, List<Camera.Size> sizes, double ratio) {
        int screenLong = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // A size wider than the screen's long side is taken only when nothing has been picked
            // yet, so any non-empty list yields a size.
            if (size.width > screenLong && best != null) {
                continue;
            }
            double diff = Math.abs(size.width / (double) size.height - ratio);
            if (best == null || diff < bestDiff - 0.01
                    || Math.abs(diff - bestDiff) <= 0.01 && size.width > best.width) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }
}
