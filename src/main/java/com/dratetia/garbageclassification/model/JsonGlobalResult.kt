package com.dratetia.garbageclassification.model

/**
 * The server's envelope: code 0 is success.
 */
class JsonGlobalResult<T>(val code: Int = 0, val message: String? = null, val data: T? = null)
