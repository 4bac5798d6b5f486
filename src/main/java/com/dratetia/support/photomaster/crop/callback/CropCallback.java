/*
 * Receives a crop's outcome: the written Uri with the crop's origin and size in picture pixels, or
 * the failure.
 */
package com.dratetia.support.photomaster.crop.callback;

import android.net.Uri;

import androidx.annotation.NonNull;

public interface CropCallback {
    void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(@NonNull Throwable t);
}
