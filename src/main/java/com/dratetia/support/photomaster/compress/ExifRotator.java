/*
 * Writes a JPEG copy of an image at quality 60, turned upright according to its EXIF orientation
 * tag. The constructor reads EXIF only when DownloadHandler.supportsExif accepts the path. saveTo
 * decodes with ImageCompressor2.decodeBitmap, rotates, compresses into memory and then writes the
 * bytes to the output file.
 */
package com.dratetia.support.photomaster.compress;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ExifRotator {
    private ExifInterface exif;

    private File output;

    private String sourcePath;

    ExifRotator(String sourcePath, File output) throws IOException {
        // Left null for unsupported paths, which makes rotate return the bitmap unchanged.
        if (DownloadHandler.supportsExif(sourcePath)) {
            this.exif = new ExifInterface(sourcePath);
        }
        this.output = output;
        this.sourcePath = sourcePath;
    }

    File saveTo() throws IOException {
        // Parent directories must exist before FileOutputStream can open the output file.
        if (!output.getParentFile().exists()) {
            output.getParentFile().mkdirs();
        }
        Bitmap original = ImageCompressor2.decodeBitmap(sourcePath);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap rotated = rotate(original);
        rotated.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        // When exif is null, rotated is the decoded bitmap itself, so that bitmap is the one
        // recycled.
        rotated.recycle();

        FileOutputStream fos = new FileOutputStream(output);
        // The finally block closes the stream even if the write throws; the exception still
        // propagates to the caller.
        try {
            fos.write(baos.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
        baos.close();

        return output;
    }

    private Bitmap rotate(Bitmap bitmap) {
        if (exif == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        // A missing tag reads as ORIENTATION_NORMAL and falls to the default branch.
        int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_180: {
                m.postRotate(180);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_90: {
                m.postRotate(90);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                m.postRotate(270);
                break;
            }
            // Mirrored and transposed orientations also land here, leaving an identity matrix, so
            // the pixel layout is kept as stored.
            default:
                break;
        }
        // For 90 and 270 the result swaps its dimensions; for example, 4000x3000 becomes
        // 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

}
