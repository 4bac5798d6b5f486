/*
 * Drives the photo screens under Robolectric, with each test starting its screen from a bare host
 * activity and building the next activity from the intent that host recorded. A fake media store
 * serves four pictures in three buckets. List rows are tapped after a forced layout, so that their
 * view holders exist. Results between built activities are passed on by hand, and work done off
 * the main thread is awaited with waitUntil.
 */
package com.dratetia.support.photomaster

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.support.photomaster.compress.CompressCallback
import com.dratetia.support.photomaster.compress.ImageCompressor
import com.dratetia.support.photomaster.crop.CLPMCropImageActivity
import com.dratetia.support.photomaster.pickPhoto.CLPMAlbumsActivity
import com.dratetia.support.photomaster.pickPhoto.CLPMMultiPhotoPickerActivity
import com.dratetia.support.photomaster.takephoto.CLPMCameraActivity
import com.dratetia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoMasterTest {

    /** Two buckets of pictures, as the media store lists them. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Serves the same four rows whatever the uri, selection or sort: bucket 1 "Camera" holds
         * a.jpg and c.jpg, bucket 2 holds b.jpg, and bucket 3 has a null name. When selection args
         * are given, only rows whose bucket id equals the first arg remain, so ["1"] yields a.jpg
         * then c.jpg. Bucket id and bucket name columns are filled by name, and any other column
         * gets the path.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            for (row in listOf(arrayOf("1", "Camera", "/p/a.jpg"), arrayOf("2", "Screenshots", "/p/b.jpg"), arrayOf("1", "Camera", "/p/c.jpg"), arrayOf("3", null, "/d.jpg"))) {
                if (args != null && row[0] != args[0]) continue
                cursor.addRow(projection!!.map {
                    when (it) {
                        MediaStore.Images.Media.BUCKET_ID -> row[0]
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME -> row[1]
                        else -> row[2]
                    }
                }.toTypedArray())
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * The launching activity for every test; its shadow keeps the intents it starts, and launched
     * reads them one at a time.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Takes the next intent the host started and fails unless it names the expected class. It then
     * builds and sets up that activity, so each call consumes one recorded intent.
     */
    private fun <T : Activity> launched(type: Class<T>): T {
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Writes an opaque gradient into every seventh column (x = 0, 7, 14, ...) and leaves the other
     * pixels as created, then saves a JPEG at quality 100. For x = 7, y = 1 the colour value is
     * 7*31 + 17 = 234, with full alpha.
     */
    private fun jpeg(name: String, width: Int, height: Int): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width step 7) for (y in 0 until height) bitmap.setPixel(x, y, (x * 31 + y * 17) or 0xFF000000.toInt())
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }

    /** The all-photos picker for at most [max] photos, with its photo list loaded. */
    private fun picker(max: Int): Pair<CLPMMultiPhotoPickerActivity, RecyclerView> {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        CLPMMultiPhotoPickerActivity.start(host, "CLPMAllPhoto", PickOptions(max), 1)
        val picker = launched(CLPMMultiPhotoPickerActivity::class.java)
        val photos = picker.findViewById<RecyclerView>(R.id.clpm_pick_photo_photos_rv)
        waitUntil { photos.adapter!!.itemCount > 0 }
        return picker to photos
    }

    /**
     * Measures and lays out the list at a fixed 1080×1920 so that holders exist for the visible
     * positions. It then clicks the row, or the row's child with the given id; id 0 means the row
     * itself.
     */
    private fun RecyclerView.tap(position: Int, id: Int = 0) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == 0) item else item.findViewById(id)).performClick()
    }

    @Test
    fun albumsListBucketsPlusAllPhotosAndPickedPhotosComeBackAs2222() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        CLPMAlbumsActivity.start(host, PickOptions(2), 9)
        val albums = launched(CLPMAlbumsActivity::class.java)
        val list = albums.findViewById<RecyclerView>(R.id.clpm_multi_photo_rv)
        waitUntil { list.adapter!!.itemCount > 0 }
        // The fake's three bucket ids plus the all-photos entry make four rows.
        assertEquals(4, list.adapter!!.itemCount)

        list.tap(0)
        val pickerIntent = shadowOf(albums).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(CLPMMultiPhotoPickerActivity::class.java, pickerIntent.intent).setup().get()
        val photos = picker.findViewById<RecyclerView>(R.id.clpm_pick_photo_photos_rv)
        waitUntil { photos.adapter!!.itemCount > 0 }
        // Row 0 is expected to be bucket 1, which the fake narrows to a.jpg and c.jpg. Tapping
        // position 1 picks c.jpg, as the result below confirms.
        assertEquals(2, photos.adapter!!.itemCount)
        photos.tap(1, R.id.clpm_image_iv)
        picker.findViewById<View>(R.id.clpm_selected_complete_tv).performClick()

        // Robolectric does not pass a built activity's result to another, so the picker's code and
        // intent are handed to the albums screen. That screen is then expected to answer its own
        // caller with 2222 and the same paths.
        shadowOf(albums).receiveResult(pickerIntent.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(2222, shadowOf(albums).resultCode)
        assertEquals(listOf("/p/c.jpg"), shadowOf(albums).resultIntent.getStringArrayListExtra("photoData"))
    }

    @Test
    fun pickerRefusesMoreThanTheMaximum() {
        val (picker, photos) = picker(1)
        photos.tap(0, R.id.clpm_image_iv)
        // With a maximum of 1, the second tap is refused with a toast, and the result keeps only
        // the first photo.
        photos.tap(1, R.id.clpm_image_iv)

        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast())
        picker.findViewById<View>(R.id.clpm_selected_complete_tv).performClick()
        assertEquals(1, shadowOf(picker).resultIntent.getStringArrayListExtra("photoData")!!.size)
    }

    @Test
    fun aRecycledPickerRowShowsItsOwnPhotosState() {
        val (picker, photos) = picker(9)
        photos.tap(0, R.id.clpm_image_iv)
        val holder = photos.findViewHolderForAdapterPosition(0)!!
        @Suppress("UNCHECKED_CAST")
        (photos.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 1)
        assertFalse(holder.itemView.findViewById<View>(R.id.clpm_selector_iv).isSelected)

        holder.itemView.findViewById<View>(R.id.clpm_image_iv).performClick()
        picker.findViewById<View>(R.id.clpm_selected_complete_tv).performClick()
        assertEquals(2, shadowOf(picker).resultIntent.getStringArrayListExtra("photoData")!!.size)
    }

    @Test
    fun cameraWithoutACameraAnswers4444() {
        CLPMCameraActivity.start(host, CameraOptions(1), false, 3)
        val camera = launched(CLPMCameraActivity::class.java)
        // Under Robolectric the camera screen is expected to finish at once with 4444 and a
        // PhotoMasterException of code 1 under "exception".
        assertEquals(4444, shadowOf(camera).resultCode)
        assertEquals(1, (shadowOf(camera).resultIntent.getSerializableExtra("exception") as PhotoMasterException).code)
    }

    @Test
    fun cropWritesTheCroppedJpegAndAnswers2222() {
        val source = jpeg("crop.jpg", 400, 300)
        CLPMCropImageActivity.start(host, CropOptions(arrayListOf(source.path)), 4)
        val intent = shadowOf(host).nextStartedActivity
        val controller = Robolectric.buildActivity(CLPMCropImageActivity::class.java, intent).setup().visible()
        val crop = controller.get()
        crop.window.decorView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        val cropView = crop.findViewById<com.dratetia.support.photomaster.crop.widget.CropView>(R.id.clpm_crop_view)
        waitUntil { cropView.cropImageView.drawable != null }
        // Takes the screen to the background and back before confirming, so the crop must still
        // work after the lifecycle restarts.
        controller.pause().stop().restart().start().resume()
        crop.findViewById<View>(R.id.clpm_crop_positive_tv).performClick()
        waitUntil { shadowOf(crop).resultCode == 2222 }

        val path = shadowOf(crop).resultIntent.getStringArrayListExtra("photoData")!!.single()
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        assertEquals("image/jpeg", bounds.outMimeType)
        // The 400×300 source has a ratio of 4/3 ≈ 1.333. The 0.02 tolerance allows for rounding if
        // the output is scaled, so a 398×300 result (1.327) still passes.
        assertEquals(4 / 3f, bounds.outWidth / bounds.outHeight.toFloat(), 0.02f)
    }

    @Test
    fun compressorShrinksBigFilesAndKeepsSmallOnes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val big = jpeg("big.jpg", 1200, 900)
        val small = jpeg("small.jpg", 20, 20)
        var outputs: List<File>? = null
        var error: Throwable? = null
        // With threshold 20, the 1200×900 file is expected to be rewritten smaller and the 20×20
        // file returned as the same File. Outputs follow input order.
        ImageCompressor.from(host).addPaths(listOf(big.path, small.path)).setThreshold(20).setCallback(object : CompressCallback {
            override fun onStart() {}
            override fun onSuccess(outputFiles: List<File>, failedFiles: List<File>) { outputs = outputFiles }
            override fun onError(t: Throwable) { error = t }
        }).start()
        waitUntil { outputs != null || error != null }
        // Rethrows a compression error, so the test fails with its cause rather than on a null
        // output.
        error?.let { throw it }

        assertTrue(outputs!![0] != big && outputs!![0].length() < big.length())
        assertEquals(small, outputs!![1])

        val text = File(RuntimeEnvironment.getApplication().cacheDir, "notes.txt").apply { writeText("not a picture") }
        var onMain: Boolean? = null
        // A text file cannot be decoded as a picture, so onError is expected, and it must run on
        // the main looper.
        ImageCompressor.from(host).addPaths(listOf(text.path)).setCallback(object : CompressCallback {
            override fun onStart() {}
            override fun onSuccess(outputFiles: List<File>, failedFiles: List<File>) {}
            override fun onError(t: Throwable) { onMain = Looper.myLooper() == Looper.getMainLooper() }
        }).start()
        waitUntil { onMain != null }
        assertEquals(true, onMain)
    }
}
