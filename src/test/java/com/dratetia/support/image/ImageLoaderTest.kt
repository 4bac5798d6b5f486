/*
 * Checks that ImageLoader decodes a PNG given as a plain file path into an ImageView. The test
 * writes a solid red 40×20 bitmap to the cache folder and hands over the request. It then idles
 * the main looper with waitUntil until a drawable appears, and compares the decoded width and one
 * pixel.
 */
package com.dratetia.support.image

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.dratetia.testing.waitUntil
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoaderTest {

    @Test
    fun localFileIsDecodedIntoTheImageView() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "red.png")
        val source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFFF0000.toInt()) }
        file.outputStream().use { source.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val view = ImageView(context)

        ImageLoader.display(context, ImageRequest.ImageRequestBuilder().url(file.path).imageView(view).build())
        waitUntil { view.drawable != null }

        val bitmap = (view.drawable as BitmapDrawable).bitmap
        assertEquals(40, bitmap.width)
        // Pixel (5, 5) lies inside the 40×20 source, so a full decode of the solid red image must
        // keep it red.
        assertEquals(0xFFFF0000.toInt(), bitmap.getPixel(5, 5))
    }
}
