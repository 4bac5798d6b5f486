/*
 * Listener for a compression run: a start signal, a result split into written and failed files, or
 * an error.
 */
package com.dratetia.support.photomaster.compress;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

public interface CompressCallback {
    void onStart();

    void onSuccess(@NonNull List<File> outputFiles, @NonNull List<File> failedFiles);

    void onError(Throwable t);
}
