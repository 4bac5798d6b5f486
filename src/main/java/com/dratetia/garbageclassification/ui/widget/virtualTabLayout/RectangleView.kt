/*
 * Fills the view with a rounded rectangle in one translucent colour once setColor has been called;
 * before that it draws as a plain View. Each size change resets the bounds so the shape spans the
 * full measured width and height. Every setColor call replaces the drawable and requests a redraw.
 */
package com.dratetia.garbageclassification.ui.widget.virtualTabLayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.RequiresApi
import com.dratetia.support.common.utils.DimenUtils

/**
 * 背景为矩形
 */
class RectangleView : View {

    private lateinit var mDrawable: GradientDrawable

    private lateinit var rect: Rect

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    private fun initView() {

    }

    fun setColor(color: Int) {
        // Both gradient stops are the same colour, so the result is a solid fill.
        mDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(color, color))
        mDrawable.shape = GradientDrawable.RECTANGLE  //画什么形状
        mDrawable.cornerRadius = DimenUtils.dip2pxF(10F)

        // 255 * 0.15 is 38.25, truncated to 38, about 15% opacity.
        mDrawable.alpha = (255 * 0.15).toInt() //设置透明度

        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect = Rect(0, 0, measuredWidth, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        if (::mDrawable.isInitialized) {
            mDrawable.setBounds(rect)
            mDrawable.draw(canvas)
        } else {
            super.onDraw(canvas)
        }
    }


}
