/*
 * Pairs a load state with its data; the private constructor leaves only the factories to build
 * one, so the state and data stay consistent.
 */
package com.dratetia.garbageclassification.viewmodel2

/**
 * <pre>
 *      Loaded data together with its load state.
 * </pre>
 */
class Resource<T> private constructor(val state: LoadState,
                                      val data: T?) {

    companion object {

        fun <T> success(data: T?): Resource<T> {
            // success(null) yields Empty, never Success with missing data.
            return if (null == data) {
                Resource(LoadState.Empty, data)
            } else {
                Resource(LoadState.Success, data)
            }
        }

        fun <T> ofState(state: LoadState): Resource<T> {
            return Resource(state, null)
        }
    }
}
