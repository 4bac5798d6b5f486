package com.dratetia.testing

import android.os.Looper
import com.dratetia.stubserver.StubServer
import com.dratetia.support.config.CLProperties
import org.robolectric.Shadows.shadowOf

/**
 * One stub server per test JVM; the app's api_base_url points at it.
 */
object TestServer {
    /**
     * Built on first use only. Reads its data relative to user.dir, so tests must run from the
     * project folder.
     */
    private val server: StubServer by lazy { StubServer.start(System.getProperty("user.dir")) }

    fun start(): StubServer {
        // Rewritten on every call, for each new test application, while the server itself stays
        // the same.
        CLProperties.getTSSProperty().setProperty("api_base_url", server.baseUrl())
        return server
    }
}

/**
 * Runs the main looper until the condition holds, for work that other threads hand back.
 */
fun waitUntil(seconds: Int = 5, condition: () -> Boolean) {
    // With the default, 5 * 1000 = 5000 ms. At the deadline it returns without failing, so the
    // caller's next assertion reports the failure.
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        // Runs callbacks that other threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
