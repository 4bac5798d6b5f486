/*
 * setImageUri decodes the picture on a single worker thread, downsampled by ImageCompressor2 and
 * rotated upright by its EXIF tag. It then, on the main thread, stores and shows the bitmap, calls
 * the onImageLaidOut hook and tells the listener. Subclasses change imageMatrix and call
 * applyMatrix to show it and report scale and angle. imageMatrix, worker, mainHandler, bitmap and
 * outputUri are shared with subclasses; bitmap is only assigned on the main thread.
 */
package com.dratetia.support.photomaster.crop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;

import com.dratetia.support.photomaster.compress.ImageCompressor2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image shown through a matrix: loads the picture off the main thread, upright by its EXIF
 * orientation, and reports scale and rotation changes.
 */
public class TransformView extends AppCompatImageView {
    protected final Matrix imageMatrix = new Matrix();
    /**
     * One thread, so loads and crops run in the order they are submitted; not final because
     * release swaps in a new executor.
     */
    protected ExecutorService worker = Executors.newSingleThreadExecutor();
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Bitmap bitmap;
    protected Uri outputUri;
    private CropTransformListener listener;

    public interface CropTransformListener {
        void onScale(float currentScale);

        void onRotate(float currentAngle);

        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);
    }

    public TransformView(Context context) {
        this(context, null);
    }

    public TransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(CropTransformListener listener) {
        this.listener = listener;
    }

    public void setImageUri(final Uri input, Uri output) throws Exception {
        // Stored at once, before the load finishes, so a crop started later writes here.
        outputUri = output;
        final String path = input.getPath();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap decoded = ImageCompressor2.decodeBitmap(path);
                    if (decoded == null) {
                        // A file that cannot be decoded becomes an exception, which reaches
                        // onLoadFailure.
                        throw new IllegalArgumentException("cannot decode " + path);
                    }
                    // ExifInterface gives 0, 90, 180 or 270; a 4000×3000 shot tagged 90 becomes
                    // 3000×4000 below.
                    int degrees = new ExifInterface(path).getRotationDegrees();
                    if (degrees != 0) {
                        Matrix rotation = new Matrix();
                        rotation.postRotate(degrees);
                        decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
                    }
                    final Bitmap result = decoded;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned before onImageLaidOut so the subclass sees the new picture.
                            bitmap = result;
                            setImageBitmap(result);
                            onImageLaidOut();
                            if (listener != null) {
                                listener.onLoadComplete();
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With no listener set, a failed load is reported to no one.
                            if (listener != null) {
                                listener.onLoadFailure(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on the main thread once the picture is set.
     */
    protected void onImageLaidOut() {
    }

    protected void applyMatrix() {
        // Every matrix change must pass through here to be drawn and reported to the listener.
        setImageMatrix(imageMatrix);
        if (listener != null) {
            listener.onScale(getCurrentScale());
            listener.onRotate(getCurrentAngle());
        }
    }

    public float getCurrentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // For uniform scale s rotated by θ, scaleX is s·cosθ and skewY is s·sinθ, so the
        // hypotenuse is s at any angle: s 2 at 90° gives hypot(0, 2) = 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public float getCurrentAngle() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // skewX is −s·sinθ, so atan2 gives −θ and the sign flip returns θ: at 30°, atan2(−0.5s,
        // 0.866s) = −30, reported as 30.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X])) * -1;
    }
}
