/*
 * Builds Uris for sharing a file: on API 24 and above it goes through a FileProvider whose
 * authority is the package name plus a fixed suffix, below that it makes a plain file Uri.
 * setFileData puts that Uri and a MIME type on an Intent, adding grant flags on newer systems.
 */
package com.dratetia.support.compat.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object FileUriHelper {

    /**
     * 获取文件的Uri，Android 7.0以后，FileProvider是推荐的分享方法。
     */
    fun getUri(context: Context, file: File): Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Android 7.0 及以上的系统，应通过 FileProvider 的方式分享文件
        val authority = context.packageName + ".compat.rootFileProvider"
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for this authority.
        FileProvider.getUriForFile(context, authority, file)
    } else {
        // Android 7.0 以下，依旧通过原方式分享文件
        Uri.fromFile(file)
    }

    fun setFileData(context: Context, file: File, intent: Intent, type: String, writePermission: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getUri(context, file), type)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (writePermission) intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            intent.setDataAndType(Uri.fromFile(file), type)
        }
    }
}
