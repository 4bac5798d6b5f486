/*
 * Draws three layers over the picture in order: translucent black outside the crop rect, optional
 * evenly spaced grid lines, and an optional frame. The crop rect arrives through setCropRect from
 * GestureCropImageView. Only setCropRect invalidates; the other setters take effect at the next
 * redraw, so they should be called before the first draw or followed by invalidate().
 */
package com.dratetia.support.photomaster.crop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Dims everything outside the crop rect and draws its frame and grid.
 */
public class OverlayView extends View {
    private final RectF cropRect = new RectF();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every draw to avoid allocating a path per frame.
     */
    private final Path outside = new Path();
    private boolean showCropGrid;
    private boolean showCropFrame = true;
    private int gridRows = 2;
    private int gridColumns = 2;

    public OverlayView(Context context) {
        super(context);
        gridPaint.setStyle(Paint.Style.STROKE);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    void setCropRect(RectF rect) {
        // Copies the values, so later changes to the caller's rect do not show without another
        // call.
        cropRect.set(rect);
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
    }

    public void setCropGridRowCount(int count) {
        gridRows = count;
    }

    public void setCropGridColumnCount(int count) {
        gridColumns = count;
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        outside.reset();
        // With even-odd filling, the area inside both rects is filled twice and counts as outside
        // the path. Clipping to it then leaves only the region around the crop rect.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(cropRect, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(outside);
        // Translucent black, drawn only inside the clip.
        canvas.drawColor(0x99000000);
        canvas.restore();
        if (showCropGrid) {
            for (int i = 1; i <= gridRows; i++) {
                // The count is of interior lines: 2 rows on a 300 px rect starting at 100 put
                // lines at 200 and 300, splitting it into thirds. A count of 0 draws none.
                float y = cropRect.top + cropRect.height() * i / (gridRows + 1);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
            for (int i = 1; i <= gridColumns; i++) {
                float x = cropRect.left + cropRect.width() * i / (gridColumns + 1);
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            // The stroke is centred on the rect's edge, so half its width lies outside the crop
            // rect.
            canvas.drawRect(cropRect, framePaint);
        }
    }
}
