package com.dratetia.module.feedback.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageFileReader {

    /**
     * The bytes of the picture file, or null when it cannot be read. Call off the main thread.
     */
    public static byte[] readImageBytes(Context context, String path) {
        File file = new File(path);
        // The buffer is sized from file.length(), which is 0 for a missing file. Opening the
        // stream then throws, so that case returns null.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked, so loop until the buffer is full.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the file ends before the expected length, for example because it shrank after
                // length() was read, this gives null rather than a partly filled buffer.
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
