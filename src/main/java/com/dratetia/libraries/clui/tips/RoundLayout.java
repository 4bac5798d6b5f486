/*
 * Clips the layout's drawing to a circle. Each frame, the children are drawn into an offscreen
 * ARGB bitmap. A mask is then applied with DST_OUT: the mask is opaque everywhere except a cleared
 * circle, so everything outside the circle is erased. The result is copied to the real canvas. The
 * cache and mask bitmaps are kept between frames, and the mask is dropped whenever the cache is
 * recreated at a new size, so the two always match.
 */
package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆形布局
 */
public class RoundLayout extends RelativeLayout {

    private Bitmap mMaskBitmap;
    private Paint mPaint, mMaskPaint;
    private Bitmap mCacheBitmap;

    public RoundLayout(Context context) {
        super(context);
        initPaints();
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // DST_OUT keeps destination pixels only where the mask's alpha is zero, which is inside
        // the cleared circle.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Lets the group's own draw pass run, which is where the clipping happens.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // The cache bitmap is sized from the canvas and reused until that size changes.
        if (mCacheBitmap == null || mCacheBitmap.getWidth() != canvas.getWidth() || mCacheBitmap.getHeight() != canvas.getHeight()) {
            mMaskBitmap = null;
            try {
                mCacheBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (java.lang.OutOfMemoryError e) {
                // One retry after asking for a collection; if the second allocation also fails,
                // the error propagates out of draw.
                System.gc();
                mCacheBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            }
        }
        // Cleared each time, so pixels of an earlier frame don't show through transparent ones.
        mCacheBitmap.eraseColor(Color.TRANSPARENT);
        Canvas cacheCanvas = new Canvas(mCacheBitmap);
        super.draw(cacheCanvas);
        if (mMaskBitmap == null) {
            mMaskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }
        cacheCanvas.drawBitmap(mMaskBitmap, 0, 0, mMaskPaint);
        canvas.drawBitmap(mCacheBitmap, 0, 0, mPaint);
    }

    /**
     * 设置圆形遮罩
     * @param width 遮罩的宽
     * @param height 遮罩的高
     */
    private Bitmap createMask(int width, int height) {
        // ALPHA_8 is enough because DST_OUT reads only the mask's alpha.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The centre and radius come from the view width alone: a width of 100 gives a centre of
        // (50, 50) and a radius of 45, leaving a 5 px margin.
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, (getWidth() / 2) - 5, paint);
        return mask;
    }
}
