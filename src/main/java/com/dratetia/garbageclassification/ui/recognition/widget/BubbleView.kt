/*
 * Draws three filled circles as a decorative background and keeps them bobbing vertically while
 * the view is attached. An endless animator runs 0 → 20dp → 0 over 7 seconds; its update listener
 * writes new Y values into the three points, which onDraw paints. The two green bubbles move in
 * opposite directions, and the large main-colour circle sits mostly off the top-left corner.
 * onDraw schedules its own next frame every 20 ms, separately from the animator's callbacks.
 */
package com.dratetia.garbageclassification.ui.recognition.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import com.dratetia.garbageclassification.R
import com.dratetia.support.common.utils.DimenUtils as DipUtils
import com.dratetia.support.common.utils.ScreenUtils

class BubbleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {

    companion object {

        // 气泡上下可移动的范围
        private val moveMax = DipUtils.dip2pxF(20f)

        // 气泡初始位置距离左（顶）部距离
        private val initialOffset = DipUtils.dip2pxF(10f)

        // 小气泡Y
        val firstBubbleY = DipUtils.dip2pxF(80f)

        // 大气泡Y
        val secondBubbleY = DipUtils.dip2pxF(70f)
    }

    // 画笔
    private val greenPaint = Paint().apply {
        color = context.resources.getColor(R.color.cl_light_green)
        style = Paint.Style.FILL
    }
    private val mainPaint = Paint().apply {
        color = context.resources.getColor(R.color.cl_main_color)
        style = Paint.Style.FILL
    }

    // 三个气泡的坐标
    private val startPoint = PointF(-initialOffset, initialOffset)
    private val secondPoint: PointF
    private val thirdPoint: PointF

    // 三个气泡的尺寸
    private var smallRadius = DipUtils.dip2pxF(20f)
    private var largeRadius = DipUtils.dip2pxF(40f)
    private var mainRadius: Float = 0f

    // 上下抖动动画
    private val animator = ValueAnimator.ofFloat(0f, moveMax, 0f)

    init {
        animator.apply {
            duration = 7000
            repeatCount = ValueAnimator.INFINITE
        }

        // Scales with screen width, e.g. 1080px gives about 491px, so the circle centred at
        // (-10dp, y) covers much of the left side.
        mainRadius = ScreenUtils.getScreenWidth(context) / 2.2f

        // The small bubble sits 20dp right of the screen centre, its base Y being firstBubbleY.
        secondPoint = PointF(ScreenUtils.getScreenWidth(context) / 2 + DipUtils.dip2pxF(20f), firstBubbleY)
        // The large bubble sits 50dp in from the right screen edge.
        thirdPoint = PointF(ScreenUtils.getScreenWidth(context) - DipUtils.dip2pxF(50f), secondBubbleY)

        animator.addUpdateListener {
            // The main circle's Y is replaced by the animated value, so after the first frame it
            // moves between 0 and 20dp rather than starting from initialOffset.
            startPoint.y = it.animatedValue as Float
            // `as` binds tighter than `+`, so this is base Y plus the animated value; the small
            // bubble below moves the other way.
            thirdPoint.y = secondBubbleY + it.animatedValue as Float
            secondPoint.y = firstBubbleY - (it.animatedValue as Float)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After a detach the animator is cancelled and not running, so reattaching restarts it
        // from 0.
        if (!animator.isRunning) {
            animator.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(startPoint.x, startPoint.y, mainRadius, mainPaint)
        canvas.drawCircle(secondPoint.x, secondPoint.y, smallRadius, greenPaint)
        canvas.drawCircle(thirdPoint.x, thirdPoint.y, largeRadius, greenPaint)
        // Requests another frame about 50 times a second, which is what makes the point updates
        // visible.
        postInvalidateDelayed(20)
    }

}
