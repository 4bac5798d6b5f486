/*
 * Runs the real launcher under Robolectric, both as a test and as a program: main runs this class
 * through JUnitCore, prints the trace of any failure and exits with 0 or 1. The single test clicks
 * tab1, tab2 and tab3 in turn and gives each about two seconds of wall time and looper time. It
 * then prints the visible texts under the container view and draws the whole window into a PNG.
 * With the configured w411dp-h891dp at xxhdpi (3x), each picture is about 1233x2673 px.
 */
package com.dratetia.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.ui.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts the app as Android would, under Robolectric: the stub server (through the test
 * application's api_base_url), CustomApplication, then the launcher. Prints the texts of each tab
 * and saves a picture of it as target/tab1.png .. tab3.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Running through JUnitCore applies the RobolectricTestRunner from the class
            // annotation, the same as a build tool's test run would.
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            // A nonzero exit code lets a calling script detect the failure.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE (INVISIBLE or GONE) hides its
     * whole subtree, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        // visible() attaches the window so that decorView has a measured size for the bitmap.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val root = main.window.decorView
        listOf(R.id.tab1, R.id.tab2, R.id.tab3).forEachIndexed { index, tab ->
            main.findViewById<View>(tab).performClick()
            // Each of the 20 rounds sleeps 100 ms so background loaders can finish, then runs
            // main-looper tasks due within 100 ms, which adds up to two seconds per tab.
            repeat(20) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            val content = main.findViewById<View>(R.id.container)
            println("== Tab ${index + 1}: " + texts(content).joinToString(" | "))
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            // The white fill keeps transparent areas of the window from saving as transparent
            // pixels.
            bitmap.eraseColor(Color.WHITE)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory, and the target directory must already
            // exist there, because the output stream does not create it.
            val file = File("target/tab${index + 1}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   saved ${file.path}")
        }
    }
}
