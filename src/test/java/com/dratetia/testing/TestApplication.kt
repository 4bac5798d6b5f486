package com.dratetia.testing

import com.dratetia.garbageclassification.app.CustomApplication

/**
 * The app as Android starts it, with api_base_url pointed at the stub server before the first
 * request.
 */
class TestApplication : CustomApplication() {
    override fun onCreate() {
        // Set before TestServer.start(), and super.onCreate() runs last so startup already uses
        // the stub server's url.
        appContext = this
        TestServer.start()
        super.onCreate()
    }
}
