package com.dratetia.garbageclassification.lifecycle

import androidx.lifecycle.Observer

/**
 * Calls the block for non-null values only.
 */
class LambdaObserver<T>(private val block: (T) -> Unit) : Observer<T> {
    /**
     * A null value is dropped, so a reset to null never reaches the block.
     */
    override fun onChanged(value: T?) {
        if (value != null) {
            block(value)
        }
    }
}
