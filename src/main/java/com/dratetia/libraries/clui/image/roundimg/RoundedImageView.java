/*
 * Reads a corner radius from XML. When the radius is positive, each draw clips the canvas to a
 * rounded rectangle the size of the view before the image is drawn.
 */
package com.dratetia.libraries.clui.image.roundimg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dratetia.libraries.clui.R;

/**
 * An image clipped to rounded corners (attribute cornerRadius, 0 by default).
 */
public class RoundedImageView extends AppCompatImageView {
    /**
     * Reused on every draw rather than allocated inside onDraw.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_cornerRadius, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            // Rebuilt on each draw, so a change in view size is picked up.
            rect.set(0, 0, getWidth(), getHeight());
            path.reset();
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        // Drawing after the clip confines the image to the rounded shape. With a radius of 0 or
        // less, nothing is clipped.
        super.onDraw(canvas);
    }
}
