package com.dratetia.garbageclassification.app

import android.content.Context
import com.dratetia.garbageclassification.ui.CommonBrowserActivity
import com.dratetia.support.courier.AppCourierClient

/**
 * The app's services for its modules: pages open in the in-app browser; there is no account, so
 * no phone and no car numbers.
 */
class AppCourierClientImpl : AppCourierClient {
    /**
     * Registered in CustomApplication.onCreate. Modules reach these services through Courier.
     */
    override fun openUrl(context: Context, url: String, title: String?) = CommonBrowserActivity.open(context, url, title)

    override fun getFeedbackPhone(): String? = null

    override fun getCarNumber(): List<String> = emptyList()
}
