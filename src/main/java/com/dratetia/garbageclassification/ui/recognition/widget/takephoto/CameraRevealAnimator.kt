/*
 * Plays a circular reveal over viewTransition when the camera screen opens, and a shrinking one
 * when it closes before finishing the activity. On API 21 and up, construction waits for layout,
 * then grows the circle from a small disc centred across the screen at offsetY. When it ends, the
 * content and camera preview are shown. close() runs the same circle in reverse around the same
 * centre. Older APIs only switch visibility or finish.
 */
package com.dratetia.garbageclassification.ui.recognition.widget.takephoto

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.view.SurfaceView
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.Group
import com.dratetia.support.common.utils.DimenUtils
import com.dratetia.support.common.utils.ScreenUtils

class CameraRevealAnimator(
    private val activity: Activity,
    private val viewTransition: View,
    private val viewContent: ViewGroup,
    private val offsetY: Int,
    private val cameraSurfaceView: SurfaceView,
    private val groupBottom: Group) {

    companion object {

        /**
         * Diameter of the start and end disc, in the units DimenUtils.dpToPx returns. It is
         * computed once from 76 and shared by every instance.
         */
        private var revealSize: Int = 0

        init {
            revealSize = DimenUtils.dpToPx(76F)
        }

        fun getRevealSize() = revealSize
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealAfterLayout()
        } else {
            viewTransition.visibility = View.GONE
            viewContent.visibility = View.VISIBLE
            cameraSurfaceView.visibility = View.VISIBLE
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun revealAfterLayout() {
        // Posting defers the work until after layout, so viewTransition has a real width and
        // height. Before layout both are 0, and so would the end radius be.
        viewTransition.post {
            var cx = ScreenUtils.getScreenWidth(activity) / 2
            // The centre sits half a disc below offsetY: offsetY 300 with a reveal size of 152
            // gives cy = 376.
            var cy = offsetY + getRevealSize() / 2
            revealCircle(cx, cy)
        }
    }

    fun close() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTransition.visibility = View.VISIBLE
            groupBottom.visibility = View.GONE
            // Content and preview are hidden 100 ms later, so viewTransition is already visible
            // before they go.
            Handler().postDelayed({
                cameraSurfaceView.visibility = View.GONE
                viewContent.visibility = View.GONE
            }, 100)
            var radius = Math.hypot(viewTransition.width.toDouble(), viewTransition.height.toDouble()).toFloat()
            var cx = ScreenUtils.getScreenWidth(activity) / 2
            var cy = offsetY + getRevealSize() / 2
            // Shrinks from the diagonal down to half the reveal size, the reverse of revealCircle.
            // The activity finishes only when the circle has closed.
            val anim = ViewAnimationUtils.createCircularReveal(viewTransition, cx, cy, radius, getRevealSize().toFloat() / 2)
            anim.duration = 500
            anim.interpolator = AccelerateDecelerateInterpolator()
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    viewTransition.visibility = View.GONE
                    activity.finish()
                }
            })
            anim.start()
        } else {
            activity.finish()
        }
    }

    //扩散展开效果
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun revealCircle(x: Int, y: Int) {
        // The diagonal, about 2203 for a 1080 x 1920 view, is at least the distance from any point
        // inside the view to every corner, so the final circle covers it all.
        var radius = Math.hypot(viewTransition.width.toDouble(), viewTransition.height.toDouble()).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(viewTransition, x, y, (getRevealSize() / 2).toFloat(), radius)
        anim.duration = 500
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                viewTransition.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                viewTransition.visibility = View.GONE
                viewContent.visibility = View.VISIBLE
                cameraSurfaceView.visibility = View.VISIBLE
            }
        })
        anim.start()
    }
}
