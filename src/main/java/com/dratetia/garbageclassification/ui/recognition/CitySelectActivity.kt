/*
 * Shows a city picker sheet over a snapshot of the calling screen, then animates itself away and
 * finishes. Callers use launch, which captures the caller's content view as a bitmap in a static
 * field before starting this activity. setupViews puts that bitmap on oldImage, slides the list in
 * and feeds the view model's cities to the adapter. The back press, the complete button, the
 * adapter's callback and a downward swipe at the list top all call playExitAnimation, which
 * finishes the activity only when the content slide-out ends.
 */
package com.dratetia.garbageclassification.ui.recognition

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.app.statEvent
import com.dratetia.garbageclassification.model.GarbageCityModel
import com.dratetia.garbageclassification.ui.BaseActivity
import com.dratetia.garbageclassification.ui.recognition.adapter.CityAdapter
import com.dratetia.garbageclassification.ui.recognition.viewmodel.GarbageCityViewModel
import com.dratetia.libraries.clui.list.GarbageItemList
import com.dratetia.libraries.clui.image.roundimg.RoundedImageView
import com.dratetia.libraries.clui.tips.ToastUtil
import com.dratetia.support.common.utils.StatusBarUtils as StatusBarUtil
import kotlin.math.abs

class CitySelectActivity : BaseActivity() {

    private lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView
    private lateinit var vm: GarbageCityViewModel

    private lateinit var content: ConstraintLayout
    private lateinit var baseView: ConstraintLayout
    private lateinit var oldImage: RoundedImageView
    private lateinit var tvComplete: TextView
    private lateinit var dividerContent: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off the system enter transition, so the animations started in setupViews are the
        // only entry effect.
        overridePendingTransition(0, 0)
    }

    override fun initViews(savedInstanceState: Bundle?) {

        setupViews()
    }

    /**
     * Does not call super: finishing waits until the exit animation ends.
     */
    override fun onBackPressed() {
        playExitAnimation()
    }

    /**
     * Runs two animations together: content slides out with garbage_out_bottom while the snapshot
     * plays slide_scale_in. finish is called from the content animation's end callback, with
     * alpha_hind as the closing transition. fillAfter keeps each view on its last frame so nothing
     * snaps back before the activity closes.
     */
    private fun playExitAnimation() {
        dividerContent.visibility = View.GONE
        val animation = AnimationUtils.loadAnimation(this, R.anim.garbage_out_bottom)
        animation.fillAfter = true
        content.startAnimation(animation)
        val exitAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_scale_in)
        exitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
                // When the snapshot starts animating back, the sheet is hidden, the background
                // turns white and the dark status bar setting made in setupViews is reversed.
                content.visibility = View.GONE
                baseView.setBackgroundColor(Color.WHITE)
                StatusBarUtil.setStatusBarDark(this@CitySelectActivity, false)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        exitAnimation.fillAfter = true
        oldImage.startAnimation(exitAnimation)
        // The listener is attached after startAnimation; its end callback still arrives because
        // the animation runs on later frames.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                finish()
                overridePendingTransition(0, R.anim.alpha_hind)
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_city_select
    }

    private fun setupViews() {
        recyclerView = findViewById(R.id.recycler_view)
        content = findViewById(R.id.content)
        baseView = findViewById(R.id.baseView)
        oldImage = findViewById(R.id.old_img)
        tvComplete = findViewById(R.id.tvComplete)
        dividerContent = findViewById(R.id.divider_content)
        tvComplete.setOnClickListener {
            playExitAnimation()
        }
        val linearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        // An adapter event closes the screen the same way as the back press.
        val adapter = CityAdapter { playExitAnimation() }
        recyclerView.adapter = adapter
        vm = ViewModelProviders.of(this).get(GarbageCityViewModel::class.java)
        // A null list shows a toast saying no city list is available. A non-null list is copied
        // into a new GarbageItemList before it reaches the adapter.
        vm.garbageCities.observe(this, Observer {
            if (it != null) {
                adapter.updateItems(GarbageItemList().also { items -> items.addAll(it) })
            } else ToastUtil.showToast(this, "暂无城市选择列表")
        })
        // The bitmap is only set when launch stored one; otherwise oldImage keeps whatever the
        // layout gives it.
        if (sharedBitmap != null) {
            oldImage.setImageBitmap(sharedBitmap)
        }
        val slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom)
        content.startAnimation(slideInAnim)
        // slide_scale_out on the snapshot runs with fillAfter, so the snapshot holds its end state
        // while the sheet is open until playExitAnimation reverses it.
        val exitAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_scale_out)
        exitAnimation.fillAfter = true
        //将notbar置为透明
        StatusBarUtil.setStatusBarColor(this, 0)
        //将状态栏字体改为黑色
        StatusBarUtil.setStatusBarDark(this, true)
        oldImage.startAnimation(exitAnimation)
        // Called after the observer is registered, so the loaded cities go straight to the
        // adapter.
        vm.reload()
        setupSwipeToClose()
    }

    /**
     * Closes the screen on a downward drag while the list is at its top. On ACTION_UP it compares
     * the down Y with the last move Y: down at 100 and last move at 140 gives 40, above 25, so it
     * closes; 20 does not. When it closes, the up event is consumed; every other event returns
     * false so the list still scrolls normally.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupSwipeToClose() {
        var startY = 0f
        var endY = 0f
        recyclerView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startY = event.y
                    // Resetting endY makes a tap with no move give a difference of 0, which never
                    // closes.
                    endY = startY
                }
                MotionEvent.ACTION_MOVE -> {
                    endY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    if (endY - startY > 0 && abs(endY - startY) > 25) {
                        if (!recyclerView.canScrollVertically(-1)) {
                            statEvent("100_view", "下滑关闭")
                            playExitAnimation()
                            return@setOnTouchListener true
                        }
                    }
                }
            }
            return@setOnTouchListener false
        }
    }

    companion object {
        /**
         * Static so launch can pass the snapshot to the new instance without putting it in the
         * Intent.
         */
        private var sharedBitmap: Bitmap? = null

        fun setSharedBitmap(bitmap: Bitmap?) {
            sharedBitmap = bitmap
        }

        fun launch(activity: Activity) {
            val intent = Intent(activity, CitySelectActivity::class.java)
            val view = activity.findViewById<View>(android.R.id.content)
            // Turning the cache off and on again drops any old cache, so drawingCache is rebuilt
            // from the current screen.
            view.isDrawingCacheEnabled = false
            view.isDrawingCacheEnabled = true
            val bitmap = view.drawingCache
            setSharedBitmap(bitmap)
            activity.startActivity(intent)
        }
    }
}
