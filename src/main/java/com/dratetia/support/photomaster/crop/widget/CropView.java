/*
 * Stacks a GestureCropImageView under an OverlayView that fill the frame. The two are linked with
 * setOverlayView, so each crop rect the image view computes is copied into the overlay. reset
 * shuts down the old image view's worker, drops both children and builds a new pair. References
 * taken from the getters before a reset point at the discarded views.
 */
package com.dratetia.support.photomaster.crop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The picture under its overlay; both share one crop rect.
 */
public class CropView extends FrameLayout {
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    /**
     * Starts over with a new picture view and overlay.
     */
    public void reset() {
        if (cropImageView != null) {
            // Shuts down the discarded view's worker so it accepts no further load or crop tasks.
            cropImageView.release();
        }
        removeAllViews();
        cropImageView = new GestureCropImageView(getContext());
        overlayView = new OverlayView(getContext());
        // Linked before any layout, so the first onImageLaidOut already pushes its crop rect to
        // the overlay.
        cropImageView.setOverlayView(overlayView);
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, so it draws on top of the picture.
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
