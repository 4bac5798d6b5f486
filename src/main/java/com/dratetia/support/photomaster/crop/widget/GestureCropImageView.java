/*
 * The crop rect is placed in onImageLaidOut, which returns early until both a picture and a view
 * size exist. It sizes a centred rect from the target ratio, copies it into the overlay and calls
 * resetImage, which scales the picture to just cover the rect and records minScale. Touch events
 * change imageMatrix, clamp it with keepCropRectCovered and show it through applyMatrix.
 * cropAndSaveImage copies the matrix and rect on the calling thread, draws and writes on the
 * worker inherited from TransformView, and posts the result through mainHandler.
 * setTargetAspectRatio takes effect only at the next onImageLaidOut, so it should come before
 * layout or image load.
 */
package com.dratetia.support.photomaster.crop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.content.ContextCompat;

import com.dratetia.support.photomaster.crop.callback.CropCallback;

import java.io.FileOutputStream;
import java.util.concurrent.Executors;

/**
 * The picture to crop: drag, pinch to scale and two-finger rotate (when enabled), always covering
 * the crop rect; crops what lies in the rect into a JPEG at the output Uri.
 */
public class GestureCropImageView extends TransformView {
    /**
     * Fraction kept clear on each side, so the crop rect fits inside 80% of the view's width and
     * height.
     */
    private static final float PADDING = 0.1f;
    private final RectF cropRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private OverlayView overlayView;
    private boolean rotateEnabled;
    private boolean scaleEnabled;
    private float maxScaleMultiplier = 4f;
    private float targetAspectRatio;
    /**
     * Set by resetImage; the pinch keeps the scale between minScale and minScale times
     * maxScaleMultiplier.
     */
    private float minScale;
    private Drawable cropBox;
    /**
     * Pointer centroid and two-finger angle of the previous event; each move applies only the
     * difference from these.
     */
    private float lastX, lastY, lastAngle;
    /**
     * Pointer count of the previous event; a move is applied only when the count matches, so
     * adding or lifting a finger does not make the picture jump.
     */
    private int lastPointers;

    public GestureCropImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getCurrentScale();
                // Clamps the step so the scale stays in range. With minScale 0.5, multiplier 4 and
                // scale 1.8, a raw factor of 1.5 is cut to 2.0 / 1.8 ≈ 1.11, ending at scale 2.0.
                // The change is shown by applyMatrix in onTouchEvent's move step.
                factor = Math.max(minScale / scale, Math.min(factor, minScale * maxScaleMultiplier / scale));
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    void setOverlayView(OverlayView overlayView) {
        this.overlayView = overlayView;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setMaxScaleMultiplier(float multiplier) {
        maxScaleMultiplier = multiplier;
    }

    /**
     * Width / height of the crop rect; 0 takes the picture's own ratio.
     */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
    }

    public void setCropBoxResource(int resId) {
        // Resource id 0 removes the box.
        cropBox = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The crop rect depends on the view size, so it is rebuilt on each size change; whichever
        // comes last, layout or picture load, builds it.
        onImageLaidOut();
    }

    @Override
    protected void onImageLaidOut() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // Example: view 1000×2000, ratio 1 gives maxWidth 800 and maxHeight 1600. Width is
        // min(800, 1600) = 800 and height 800, so the rect is (100, 600, 900, 1400).
        float ratio = targetAspectRatio > 0 ? targetAspectRatio : bitmap.getWidth() / (float) bitmap.getHeight();
        float maxWidth = getWidth() * (1 - 2 * PADDING);
        float maxHeight = getHeight() * (1 - 2 * PADDING);
        float width = Math.min(maxWidth, maxHeight * ratio);
        float height = width / ratio;
        cropRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        if (overlayView != null) {
            overlayView.setCropRect(cropRect);
        }
        // Comes after the rect is set because minScale is derived from it.
        resetImage();
    }

    /**
     * Back to the picture centred over the crop rect, just covering it.
     */
    public void resetImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        // The larger ratio makes both sides cover. For a 1600×1200 picture in an 800×800 rect it
        // is max(0.5, 0.667) = 0.667, giving about 1067×800.
        minScale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        imageMatrix.reset();
        imageMatrix.postScale(minScale, minScale);
        // Moves the scaled picture's centre onto the rect's centre.
        imageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * minScale / 2,
                cropRect.centerY() - bitmap.getHeight() * minScale / 2);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        int pointers = event.getPointerCount();
        float x = 0, y = 0;
        // Uses the centroid of all pointers, so moving two fingers together drags the picture as
        // one finger does.
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i) / pointers;
            y += event.getY(i) / pointers;
        }
        // Angle of the line from the first to the second pointer; with one pointer it is 0 and
        // rotation is skipped.
        float angle = pointers > 1 ? (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))) : 0;
        // A pointer going down or up changes the count, so the first move after it only rebases
        // lastX, lastY and lastAngle.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointers == lastPointers) {
            imageMatrix.postTranslate(x - lastX, y - lastY);
            if (rotateEnabled && pointers > 1) {
                // Rotates by the change in finger angle around the current centroid.
                imageMatrix.postRotate(angle - lastAngle, x, y);
            }
            keepCropRectCovered();
            applyMatrix();
        }
        // 0 after the last finger lifts, so the next gesture starts by rebasing.
        lastPointers = event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : pointers;
        lastX = x;
        lastY = y;
        lastAngle = angle;
        return true;
    }

    /**
     * Moves the picture back so that it covers the crop rect (unrotated pictures only).
     */
    private void keepCropRectCovered() {
        // For a rotated matrix, mapRect returns the picture's bounding box, which can cover the
        // rect while the corners do not, so no clamping is done.
        if (Math.abs(getCurrentAngle()) > 0.01f) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);
        // Only one edge per axis is corrected: an image left edge at 120 against a crop left edge
        // of 100 gives dx = -20.
        float dx = image.left > cropRect.left ? cropRect.left - image.left : image.right < cropRect.right ? cropRect.right - image.right : 0;
        float dy = image.top > cropRect.top ? cropRect.top - image.top : image.bottom < cropRect.bottom ? cropRect.bottom - image.bottom : 0;
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropBox != null) {
            // Drawn in this view, so the overlay's dimming lies above it.
            cropBox.setBounds((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
            cropBox.draw(canvas);
        }
    }

    /**
     * Writes what lies in the crop rect, at the picture's resolution, to the output Uri on a
     * worker; the callback runs on the main thread.
     */
    public void cropAndSaveImage(final CropCallback callback) {
        // Snapshots are taken on the calling thread, so gestures made during the save do not
        // change what is cropped.
        final Bitmap source = bitmap;
        final float scale = getCurrentScale();
        final Matrix matrix = new Matrix(imageMatrix);
        final RectF rect = new RectF(cropRect);
        // The rect's top-left corner is mapped through the inverse matrix into picture pixels;
        // this becomes the offset passed to the callback.
        final float[] origin = {rect.left, rect.top};
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(origin);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Output is measured in picture pixels: an 800 px wide rect at scale 0.667
                    // gives 1200 px.
                    int width = Math.round(rect.width() / scale);
                    int height = Math.round(rect.height() / scale);
                    Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Moves the rect's corner to the origin, then divides by the scale, so one
                    // output pixel is one picture pixel, including any rotation.
                    matrix.postTranslate(-rect.left, -rect.top);
                    matrix.postScale(1 / scale, 1 / scale);
                    new Canvas(cropped).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                    // Writes to the output Uri's file path at JPEG quality 90; an exception here,
                    // such as from a null output Uri, goes to onCropFailure.
                    try (FileOutputStream out = new FileOutputStream(outputUri.getPath())) {
                        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    final int finalWidth = width, finalHeight = height;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapCropped(outputUri, Math.round(origin[0]), Math.round(origin[1]), finalWidth, finalHeight);
                        }
                    });
                } catch (final Exception e) {
                    // Failures are also posted, so the callback always runs on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCropFailure(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Ends the worker's work; a later load or crop runs on a new worker.
     */
    public void release() {
        // Tasks already queued still run after shutdown and may post callbacks later; the new
        // executor keeps the view usable.
        worker.shutdown();
        worker = Executors.newSingleThreadExecutor();
    }
}
