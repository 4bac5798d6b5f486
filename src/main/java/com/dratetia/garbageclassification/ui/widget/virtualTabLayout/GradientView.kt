/*
 * Draws a left-to-right fade from one colour to fully transparent across the whole view; with
 * white it draws nothing visible. setColor builds a fresh drawable and invalidates, and
 * onSizeChanged keeps the bounds rectangle in step with the view size. onDraw paints the drawable
 * once setColor has run and otherwise falls back to plain View drawing.
 */
package com.dratetia.garbageclassification.ui.widget.virtualTabLayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.RequiresApi

class GradientView : View {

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
        // The end stop 0 is transparent, so the fade runs from color to nothing.
        mDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(color, 0))
        mDrawable.shape = GradientDrawable.RECTANGLE  //画什么形状
        mDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT    //线性渐变

        // 51 of 255 is 20% opacity. White gets 0, so it is fully transparent.
        mDrawable.alpha = if (color == Color.WHITE) 0 else 51 //设置透明度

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
