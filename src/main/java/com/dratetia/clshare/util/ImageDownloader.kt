/*
 * Downloads a URL into a file by blocking on a shared OkHttp client, and returns 0 when the file
 * is saved.
 */
package com.dratetia.clshare.util

import okhttp3.OkHttpClient
import okhttp3.Request

object ImageDownloader {
    /**
     * The client is created on the first download, and all later calls reuse it.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * Blocking download of url to dir/name: 0 when saved, -1 otherwise.
     */
    fun download(url: String?, dir: String, name: String): Int {
        // A null or blank URL returns -1 before any request is made.
        if (url.isNullOrBlank()) return -1
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            // A non-2xx status or a missing body returns -1 without writing anything.
            if (!response.isSuccessful || body == null) return -1
            FileUtils.saveStream(dir, name, body.byteStream())
        }
        return 0
    }
}
