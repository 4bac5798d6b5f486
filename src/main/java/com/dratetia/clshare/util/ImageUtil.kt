package com.dratetia.clshare.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Share pictures: thumbnails as JPEG bytes within WeChat's limits, and files in a folder other apps
 * can read.
 */
object ImageUtil {
    /**
     * Every save writes the same sharepic.jpg, so each call replaces the picture of the previous
     * one.
     */
    val SHARE_DIR = Environment.getExternalStorageDirectory().toString() + "/dratetia/clshare/"
    val SHARE_PIC_PATH = SHARE_DIR + "sharepic.jpg"

    /** WeChat refuses thumbnails over 32 KB, mini program covers over 128 KB. */
    private const val THUMB_LIMIT = 32 * 1024
    /**
     * Used by both mini program thumbnail functions. Other thumbnails use THUMB_LIMIT.
     */
    private const val MINI_PROGRAM_LIMIT = 128 * 1024

    /**
     * src is a file path when isPath is true, else a drawable id as text.
     */
    fun miniProgramThumb(context: Context, src: String, isPath: Boolean): ByteArray? {
        // A src that is not a number falls back to id 0.
        val bitmap = if (isPath) BitmapFactory.decodeFile(src) else BitmapFactory.decodeResource(context.resources, src.toIntOrNull() ?: 0)
        return compress(bitmap, MINI_PROGRAM_LIMIT)
    }

    fun miniProgramThumbFromUrl(context: Context, url: String, keepFile: Boolean): ByteArray? {
        // Downloads over SHARE_PIC_PATH. Returns null when the download fails or the file does not
        // decode.
        if (ImageDownloader.download(url, SHARE_DIR, "sharepic.jpg") != 0) return null
        return compress(BitmapFactory.decodeFile(SHARE_PIC_PATH), MINI_PROGRAM_LIMIT)
    }

    fun bytesFromRes(context: Context, res: Int): ByteArray? =
        compress(BitmapFactory.decodeResource(context.resources, res), THUMB_LIMIT)

    /**
     * Also leaves the full picture at SHARE_PIC_PATH.
     */
    fun bytesFromUrl(context: Context, url: String): ByteArray? {
        if (ImageDownloader.download(url, SHARE_DIR, "sharepic.jpg") != 0) return null
        return bytesFromPath(context, SHARE_PIC_PATH)
    }

    fun bytesFromPath(context: Context, path: String): ByteArray? =
        compress(BitmapFactory.decodeFile(path), THUMB_LIMIT)

    fun saveResToFile(context: Context, res: Int): String {
        context.resources.openRawResource(res).use { FileUtils.saveStream(SHARE_DIR, "sharepic.jpg", it) }
        return SHARE_PIC_PATH
    }

    fun saveBase64ToFile(base64: String): String {
        Base64.decode(base64, Base64.DEFAULT).inputStream().use { FileUtils.saveStream(SHARE_DIR, "sharepic.jpg", it) }
        return SHARE_PIC_PATH
    }

    /**
     * Halves the picture and lowers the quality until the JPEG fits the limit.
     */
    private fun compress(source: Bitmap?, limit: Int): ByteArray? {
        // A bitmap that failed to decode gives null.
        var bitmap = source ?: return null
        // Quality steps go 90, 70, 50. After that, each pass halves width and height at quality
        // 50. Example: 1000x800 still over the limit at 50 is tried at 500x400, then 250x200.
        var quality = 90
        while (true) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            if (out.size() <= limit) return out.toByteArray()
            if (quality > 50) {
                quality -= 20
            } else {
                // Sides never drop below 1 pixel. A 1x1 JPEG fits either limit, so the loop always
                // ends.
                bitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, bitmap.width / 2), maxOf(1, bitmap.height / 2), true)
            }
        }
    }
}
