/*
 * Opens a URL in the in-app browser, passing the URL and jumpType as extras.
 */
package com.dratetia.garbageclassification.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dratetia.garbageclassification.ui.CommonBrowserActivity

object IntentHelper {

    /**
     * Opens the url in the in-app browser.
     */
    fun openUrl(context: Context, jumpType: Int, url: String) {
        val intent = Intent(context, CommonBrowserActivity::class.java)
            .putExtra("url", url)
            .putExtra("jumpType", jumpType)
        // A context that is not an Activity needs NEW_TASK; without it, startActivity throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
