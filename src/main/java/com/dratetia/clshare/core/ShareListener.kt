/*
 * Callbacks that report how one CLShare share ended: success, cancel or error.
 */
package com.dratetia.clshare.core

import android.os.Bundle

interface ShareListener {
    fun onSuccess(extras: Bundle?)

    fun onCancel()

    fun onError(code: Int, message: String?)
}
