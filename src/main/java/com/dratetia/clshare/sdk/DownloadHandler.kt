/*
 * Sends one image file and its title straight to WeChat's timeline share screen, skipping the
 * system chooser.
 */
package com.dratetia.clshare.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.dratetia.support.compat.file.FileUriHelper
import java.io.File

/**
 * Hands a picture with its title straight to WeChat's timeline screen.
 */
internal object DownloadHandler {

    fun shareFile(context: Context, title: String, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
        // The explicit component targets only that one activity; if it is missing, startActivity
        // throws ActivityNotFoundException.
        intent.component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUri(context, file))
        intent.putExtra("Kdescription", title)
        // NEW_TASK lets a non-Activity context start the screen, and the read grant lets WeChat
        // open the content URI of the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
