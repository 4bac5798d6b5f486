/*
 * Puts web page content on the device in two ways. downloadImage hands a file URL to the system
 * DownloadManager. saveImage fetches or decodes an image on its own thread, writes it to Pictures
 * and posts a toast through a weakly held Handler.
 */
package com.dratetia.garbageclassification.permission

import android.app.DownloadManager
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.util.Base64
import android.webkit.URLUtil
import android.widget.Toast
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.lang.ref.WeakReference

/**
 * Saves pictures of web pages and downloads their files.
 */
object ImageSaver {
    /**
     * The client is created on the first network save and reused after that.
     */
    private val client by lazy { OkHttpClient() }

    fun downloadImage(context: Context?, url: String, contentDisposition: String?) {
        context ?: return
        // The file name is guessed from the URL and the Content-Disposition header; the download
        // lands in the public Downloads folder and shows a notification when it finishes.
        val request = DownloadManager.Request(Uri.parse(url))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, null))
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    /**
     * Saves an http(s) or data: image to the Pictures folder, then tells the user through the
     * handler.
     */
    fun saveImage(context: Context, url: String?, handler: WeakReference<Handler>) {
        // The thread holds only the application context, so it keeps no Activity alive while it
        // runs.
        val appContext = context.applicationContext
        Thread {
            val message = try {
                // For a data URL, everything after the first comma is decoded as Base64; for
                // example, "data:image/png;base64,AAAA" decodes "AAAA".
                val bytes = if (URLUtil.isDataUrl(url)) {
                    Base64.decode(url!!.substringAfter(","), Base64.DEFAULT)
                } else {
                    // check throws on a non-2xx status; the catch below turns that into the
                    // failure message.
                    client.newCall(Request.Builder().url(url!!).build()).execute().use { check(it.isSuccessful); it.body()!!.bytes() }
                }
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
                // The name comes from the current time, so each save makes a new .jpg file instead
                // of replacing the last one.
                val file = File(dir, "garbage_${System.currentTimeMillis()}.jpg")
                file.writeBytes(bytes)
                // The media scan lets the gallery list the new file.
                MediaScannerConnection.scanFile(appContext, arrayOf(file.path), null, null)
                "图片已保存到相册"
            } catch (e: Exception) {
                "图片保存失败"
            }
            // If the Handler has already been collected, no toast is shown.
            handler.get()?.post { Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show() }
        }.start()
    }
}
