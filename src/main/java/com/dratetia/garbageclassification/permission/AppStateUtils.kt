package com.dratetia.garbageclassification.permission

/**
 * Returns false on every call and reads no state.
 */
object AppStateUtils {

    /**
     * Back keeps its default handling.
     */
    fun shouldFinishOnBack(): Boolean = false
}
