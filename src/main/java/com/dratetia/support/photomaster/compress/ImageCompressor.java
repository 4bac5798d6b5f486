/*
 * Compresses a list of image paths on a background pool and reports results through
 * CompressCallback on the main thread. from(activity) returns a Builder that collects paths, a
 * threshold (default 100) and a callback. start() fills in a no-op callback if none was given,
 * builds the compressor and calls compress. compress checks the storage permission on API 23+,
 * rejects an empty list, calls onStart and then handles each path. A path is either rotated and
 * written to a new compress file, passed through unchanged, or treated as a failure. outputFiles
 * and failedFiles are filled on the worker thread and handed to onSuccess once the loop ends.
 */
package com.dratetia.support.photomaster.compress;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.dratetia.support.photomaster.PhotoMasterException;
import com.dratetia.support.photomaster.util.PhotoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressor {

    /**
     * Duplicates are kept, and each entry is processed separately.
     */
    private List<String> paths;

    /**
     * Passed as is to DownloadHandler.needCompress, which decides its unit.
     */
    private int threshold;

    private boolean keepGoing;

    private CompressCallback callback;

    /**
     * Created fresh for each built instance, so every start() reports only its own files.
     */
    private List<File> outputFiles;

    private List<File> failedFiles;

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private Handler mainHandler;

    private ImageCompressor(Builder builder) {
        this.paths = builder.paths;
        this.threshold = builder.threshold;
        // Copied from the builder field, which stays false unless set on the builder.
        this.keepGoing = builder.keepGoing;
        this.callback = builder.callback;

        this.outputFiles = new ArrayList<>();
        this.failedFiles = new ArrayList<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Builder from(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {

        private boolean keepGoing;

        private CompressCallback callback;

        private int threshold = 100;

        private List<String> paths;

        private Activity activity;

        private Builder(Activity activity) {
            this.activity = activity;
            this.paths = new ArrayList<>();
        }

        public Builder addPaths(List<String> paths) {
            // Appends, so repeated calls accumulate paths; a null list throws NullPointerException
            // from addAll.
            this.paths.addAll(paths);
            return this;
        }

        public Builder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setCallback(@Nullable CompressCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Private, so start() is the only way to build and run a compressor.
         */
        private ImageCompressor build() {
            fillDefaultCallback();
            return new ImageCompressor(this);
        }

        private void fillDefaultCallback() {
            // A no-op callback lets compress call the callback without null checks.
            if (callback == null) {
                callback = new CompressCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(@NonNull List<File> outputFiles, @NonNull List<File> failedFiles) {
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                };
            }
        }

        public void start() {
            build().compress(activity);
        }

    }

    /**
     * 在后台线程中压缩图片，完成后在主线程回调结果
     */
    @UiThread
    private void compress(final Activity activity) {
        // Below API 23 permissions are granted at install, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Reported synchronously on the calling thread, before onStart, and no work is
                // queued.
                callback.onError(new PhotoMasterException(3, "permission " + Manifest.permission.WRITE_EXTERNAL_STORAGE + " is denied"));
                return;
            }
        }

        if (paths.isEmpty()) {
            callback.onError(new IllegalArgumentException("source file cannot be empty"));
            return;
        }

        // Called on the caller's thread before the background task is queued.
        callback.onStart();

        // Runs on the shared AsyncTask pool, so several compressions may proceed at once.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (String source : paths) {
                    // Paths that DownloadHandler.isImage rejects go to the unreadable-path branch
                    // below.
                    if (DownloadHandler.isImage(source)) {
                        if (DownloadHandler.needCompress(threshold, source)) {  // 判断是否需要压缩
                            try {
                                // Each compressed image gets its own timestamped file under the
                                // compress cache directory.
                                ExifRotator rotator = new ExifRotator(source, PhotoFileUtils.compressFile(activity));
                                outputFiles.add(rotator.saveTo());
                            } catch (final Exception e) {  // 压缩失败
                                // Without keepGoing the first failure ends the run: onError is
                                // posted to the main thread and onSuccess never follows.
                                if (!keepGoing) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError(e);
                                        }
                                    });
                                    return;
                                }
                                failedFiles.add(new File(source));
                            }
                        } else {  // 不需要压缩的图片，直接放在输出path表中
                            // The original file is reported directly; nothing is copied.
                            outputFiles.add(new File(source));
                        }
                    } else {  // 无法读取的路径，处理异常
                        if (!keepGoing) {
                            final PhotoMasterException error = new PhotoMasterException(5, "can not read the path: " + source);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(error);
                                }
                            });
                            return;
                        }
                        failedFiles.add(new File(source));
                    }
                }

                // Reached only when no failure stopped the loop early; the lists passed are the
                // same ones filled on the worker thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(outputFiles, failedFiles);
                    }
                });
            }
        });
    }

}
