/*
 * Copies a stream into a file, creating its folder first and replacing any existing file.
 */
package com.dratetia.clshare.util

import java.io.File
import java.io.InputStream

object FileUtils {

    fun saveStream(dir: String, name: String, input: InputStream) {
        File(dir).mkdirs()
        File(dir, name).outputStream().use { input.copyTo(it) }
    }
}
