/*
 * Builds timestamped file paths for camera, crop and compress output under the app's cache
 * directory. Each public pair defaults the image type to "jpg" and strips dots from the type, so
 * "png" and ".png" both end in ".png". buildFile prefers the external cache when external storage
 * is mounted, otherwise the internal cache. The files are not created; callers make the parent
 * directories.
 */
package com.dratetia.support.photomaster.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PhotoFileUtils {

    public static File cameraFile(Context context) {
        return cameraFile(context, "jpg");
    }

    public static File cameraFile(Context context, @NonNull String imageType) {
        return buildFile(context, "camera", timestampName() + "." + imageType.replaceAll("\\.", ""));
    }

    public static File cropFile(Context context) {
        return cropFile(context, "jpg");
    }

    public static File cropFile(Context context, @NonNull String imageType) {
        return buildFile(context, "crop", timestampName() + "." + imageType.replaceAll("\\.", ""));
    }

    public static File compressFile(Context context) {
        return compressFile(context, "jpg");
    }

    public static File compressFile(Context context, @NonNull String imageType) {
        return buildFile(context, "compress", timestampName() + "." + imageType.replaceAll("\\.", ""));
    }

    private static String timestampName() {
        // Fourteen digits of local time followed by an unpadded random number from 0 to 999, so
        // names differ in length and two calls in the same second can still collide.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                + ((int) (Math.random() * 1000));
    }

    private static File buildFile(Context context, @NonNull String dir, @Nullable String fileName) {
        File rootCache;
        // External cache is used only when storage is in the mounted state; any other state falls
        // back to the internal cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootCache = context.getExternalCacheDir();
        } else {
            rootCache = context.getCacheDir();
        }
        if (!TextUtils.isEmpty(fileName)) {
            // The result is rootCache/PhotoMaster/dir/fileName; the leading separator does not
            // change the path under the parent.
            return new File(rootCache, File.separator + "PhotoMaster" + File.separator
                    + dir + File.separator + fileName);
        } else {
            // An empty name yields the directory path itself.
            return new File(rootCache, File.separator + "PhotoMaster" + File.separator + dir);
        }
    }

}
