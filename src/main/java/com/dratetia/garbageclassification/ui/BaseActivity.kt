/*
 * Base for the app's activities: onCreate sets the subclass layout, wires up an optional toolbar
 * whose navigation button finishes the activity, and then hands off to initViews. The lifecycle
 * overrides report resume and pause to the analytics agent and hide the keyboard on pause.
 * Subclasses supply getLayoutId and initViews, and setTitle writes to the toolbar.
 */
package com.dratetia.garbageclassification.ui

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import cn.eclicks.analytics.AnalyticsAgent
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.permission.AppStateUtils
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.core.utils.ContextUtils
import com.dratetia.support.core.utils.LifecycleUtils
import com.dratetia.support.utils.log.Logger
import com.dratetia.support.push.PushManager

abstract class BaseActivity : AppCompatActivity() {

    private var toolbar: ClToolbar? = null

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews(savedInstanceState: Bundle?)

    fun getToolbar(): ClToolbar? {
        return toolbar
    }

    fun isActivityValid(): Boolean {
        return LifecycleUtils.isAlive(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        preCreate()
        super.onCreate(savedInstanceState)
        Logger.log(javaClass.simpleName)
        PushManager.getInstance().register(this)
        // A layout id of 0 skips setContentView, which leaves the subclass to build its content
        // itself in initViews.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }

        // The toolbar is looked up only after the content is set. Layouts without a navigationBar
        // view leave toolbar null, and getToolbar and setTitle then have nothing to work with.
        toolbar = findViewById<ClToolbar?>(R.id.navigationBar)
            ?.apply {
                setNavigationOnClickListener {
                    finish()
                }
            }
        // Called last so that subclasses can already use the toolbar.
        initViews(savedInstanceState)
    }

    protected fun preCreate() {}

    override fun onBackPressed() {
        if (AppStateUtils.shouldFinishOnBack()) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 隐藏软键盘
     */
    protected fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Does not call super, so the title shows only on the toolbar; when there is no toolbar the
     * title is dropped.
     */
    override fun setTitle(title: CharSequence?) {
        toolbar?.title = title
    }

    override fun onResume() {
        super.onResume()
        //统计
        AnalyticsAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsAgent.onPause(this)
        hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        ContextUtils.release(this)
    }
}
