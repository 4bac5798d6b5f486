/*
 * Reports a camera only when the package manager declares a camera feature and the legacy Camera
 * API counts at least one device.
 */
package com.dratetia.support.photomaster.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraUtils {

    public static boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                && Camera.getNumberOfCameras() > 0;
    }
}
