/*
 * Draws a search entry as a rounded outline with a search icon and, when tapped, widens it from a
 * 76dp circle into a full-width bar, then narrows it back on collapse. Three ValueAnimators change
 * barWidth, cornerRadius and margin; their listeners write these fields and rebuild the icon
 * matrix that onDraw reads. An AnimatorSet runs the width change first, then radius and margin
 * together. timingEnabled keeps onDraw redrawing itself while a phase runs, and a Callback is told
 * when each phase starts or ends so the host can change its own UI.
 */
package com.dratetia.garbageclassification.ui.recognition.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.app.statEvent
import com.dratetia.support.common.utils.DimenUtils as DipUtils

class InputView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {

    companion object {
        /**
         * Diameter of the collapsed circle; barWidth equals it only while fully collapsed.
         */
        val baseSize = DipUtils.dip2pxF(76f)
    }

    // 当前宽度
    private var barWidth = baseSize

    // 圆角半径
    private var cornerRadius = barWidth / 2

    // 搜索图标缩放
    private var scale = 1f

    // 边界矩形
    private val rect: RectF = RectF()

    // 边界画笔
    private var borderPaint: Paint = Paint().apply {
        color = Color.parseColor("#d9dfda")
        strokeWidth = DipUtils.dip2pxF(2f)
        style = Paint.Style.STROKE
    }

    // 文字相关
    private var textPaint = Paint().apply {
        color = Color.parseColor("#999999")
        textSize = DipUtils.dip2pxF(16f)
    }
    private var textBaseline: Float = 0f

    /**
     * Amount trimmed from the right edge of the outline, grown to 50dp once expanded.
     */
    private var margin = 0f

    /**
     * Direction flag; the same animator listeners serve the forward and reversed runs and branch
     * on it.
     */
    private var expanded = true

    init {
        textPaint.apply {
            val fm = fontMetrics
            textBaseline = (fm.top + fm.bottom) / 2
        }
    }

    private var searchIcon: Bitmap = resources.getDrawable(R.drawable.ic_recongition_search).toBitmap()

    private lateinit var animExpand: ValueAnimator
    private lateinit var animMargin: ValueAnimator
    private lateinit var animRadius: ValueAnimator
    private lateinit var animSet : AnimatorSet

    init {

        // Expansion starts only when barWidth equals baseSize, so taps while expanded or
        // mid-animation are ignored.
        setOnClickListener {
            if (barWidth == baseSize) {
                statEvent("100_shuru", "首页入口点击")
                startExpandAnimation()
            }
        }
    }

    /**
     * While true, onDraw invalidates itself after each frame; it is set when a phase starts and
     * cleared when it finishes.
     */
    private var timingEnabled = false
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The icon's translation depends on the view's width and height, so it is recomputed when
        // the size changes.
        updateMatrix()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animators exist only after the first expansion, so each is cancelled only if it has
        // been created.
        if (this::animSet.isInitialized){
            animSet.cancel()
        }
        if (this::animExpand.isInitialized){
            animExpand.cancel()
        }
        if (this::animRadius.isInitialized){
            animRadius.cancel()
        }
        if (this::animMargin.isInitialized){
            animMargin.cancel()
        }
    }

    /**
     * New animators and listeners are built on every expansion, and collapse reuses them.
     */
    private fun startExpandAnimation() {
        expanded = true
        // Keyframes baseSize → width - 8dp → width; on a 1000px view at 3px per dp this runs 228 →
        // 976 → 1000px over 500 ms.
        animExpand = ValueAnimator.ofFloat(baseSize, width.toFloat() - DipUtils.dip2pxF(4f) * 2, width.toFloat())
        // The corner radius shrinks from 38dp to 23dp, flattening the bar after it has widened.
        animRadius = ValueAnimator.ofFloat(baseSize / 2, baseSize / 2 - DipUtils.dip2pxF(15f))
        animMargin = ValueAnimator.ofFloat(0f, DipUtils.dip2pxF(50f))
        animSet = AnimatorSet()

        animExpand.duration = 500
        animRadius.duration = 500
        animMargin.duration = 500

        animExpand.addUpdateListener {
            barWidth = it.animatedValue as Float
            updateMatrix()
        }

        animRadius.addUpdateListener {
            cornerRadius = it.animatedValue as Float
            updateMatrix()
        }

        animMargin.addUpdateListener {
            margin = (it.animatedValue as Float)
            // The icon shrinks in step with margin: 25dp gives 0.7 and 50dp gives 0.4. It takes
            // effect when the radius listener, which runs at the same time, rebuilds the matrix.
            scale = if (margin == 0f) 1f else 1 - margin / DipUtils.dip2pxF(50f) * 0.6f
        }

        animExpand.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // A forward run notifies the host that widening is done; a reversed run ends the
            // collapse and stops the redraw loop.
            override fun onAnimationEnd(animation: Animator?) {
                if (expanded) {
                    callback?.onExpandFinished()
                    callback?.onExpandEnd()
                } else {
                    timingEnabled = false
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                if (expanded) {
                    // The redraw loop is left on through the radius and margin phase and stopped
                    // when margin ends.
                    timingEnabled = true
                }
                invalidate()
            }
        })

        animMargin.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Margin finishes last when expanding, so this marks the end of the whole expansion.
            override fun onAnimationEnd(animation: Animator?) {
                if (expanded) {
                    callback?.onMarginEnd(true)
                    timingEnabled = false
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                // On collapse, margin is reversed first, so its start marks the start of
                // collapsing and turns the redraw loop back on.
                if (!expanded) {
                    callback?.onMarginEnd(false)
                    callback?.onCollapseStart()
                    timingEnabled = true
                }
            }
        })

        callback?.onPrepareExpand()
        animSet.cancel()
        // Width plays first, then radius and margin start together once it ends.
        animSet.play(animExpand).before(animRadius)
        animSet.play(animRadius).with(animMargin)
        animSet.start()
    }

    /**
     * Requires startExpandAnimation to have run first, since the animators are created there.
     * Radius and margin reverse at once; the 500 ms start delay on the width matches their
     * duration, so the width starts shrinking as they finish.
     */
    fun collapse() {
        expanded = false
        animExpand.startDelay = 500
        animRadius.reverse()
        animMargin.reverse()
        animExpand.reverse()
    }

    private val matrix = Matrix()
    /**
     * The icon's x keeps it centred in the left baseSize-wide end of the bar: at barWidth =
     * baseSize it is centred in the view, and it moves left by half of any extra width.
     */
    private fun updateMatrix(){
        matrix.setTranslate(
                width / 2f - searchIcon.width / 2 - barWidth / 2 + baseSize / 2,
                height / 2f - searchIcon.height / 2
        )
        // Scaling is applied around the icon's own centre, so shrinking does not move it.
        matrix.preScale(
                scale,
                scale,
                searchIcon.width / 2f,
                searchIcon.height / 2f
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val startTime = System.currentTimeMillis()
        // The outline is centred in the view and is 2 × cornerRadius tall; its right edge is
        // pulled in by margin.
        rect.set(width / 2 - barWidth / 2, height / 2 - cornerRadius, width / 2 + barWidth / 2 - margin, height / 2 + cornerRadius)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint)
        canvas.drawBitmap(searchIcon, matrix, null)

        // 动画进行中时持续重绘
        if (!timingEnabled) return
        val endTime = System.currentTimeMillis()
        println(endTime - startTime)
        // Schedules the next frame so that field changes from the animators keep appearing.
        invalidate()
    }

    /**
     * Expansion calls onPrepareExpand, then onExpandFinished and onExpandEnd when the width ends,
     * then onMarginEnd(true). Collapse calls onMarginEnd(false) and then onCollapseStart.
     */
    interface Callback {

        fun onPrepareExpand()

        fun onExpandFinished()

        fun onExpandEnd()

        fun onCollapseStart()

        fun onMarginEnd(expanded: Boolean)

    }

}
