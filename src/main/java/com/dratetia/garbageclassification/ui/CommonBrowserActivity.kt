/*
 * Hosts a single BrowserFragment that receives every extra of the starting intent, so anything
 * open() puts in reaches the fragment. On recreation the fragment manager's restored copy is
 * looked up instead of adding a second one. Back goes to the fragment first.
 */
package com.dratetia.garbageclassification.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dratetia.garbageclassification.R

/**
 * The in-app browser: a BrowserFragment with the extras (url, title, jumpType, javaScript...).
 */
class CommonBrowserActivity : BaseActivity() {

    companion object {
        fun open(context: Context, url: String, title: String? = null) {
            val intent = Intent(context, CommonBrowserActivity::class.java)
                .putExtra("url", url)
                .putExtra("title", title)
            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK or the platform throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var fragment: BrowserFragment? = null

    override fun getLayoutId() = R.layout.activity_common_browser

    override fun initViews(savedInstanceState: Bundle?) {
        fragment = if (savedInstanceState == null) {
            BrowserFragment.newInstance(intent.extras ?: Bundle()).also {
                supportFragmentManager.beginTransaction().add(R.id.browser_container, it).commitNow()
            }
        } else {
            supportFragmentManager.findFragmentById(R.id.browser_container) as? BrowserFragment
        }
    }

    override fun onBackPressed() {
        if (fragment?.goBackIfPossible() != true) {
            super.onBackPressed()
        }
    }
}
