/*
 * Closed set of load outcomes; only Failure carries data, a message and an optional cause.
 */
package com.dratetia.garbageclassification.viewmodel2

sealed class LoadState {

    object Success : LoadState()

    object Loading : LoadState()

    class Failure(val message: String?,
                  val cause: Throwable? = null) : LoadState()

    object Empty : LoadState()
}
