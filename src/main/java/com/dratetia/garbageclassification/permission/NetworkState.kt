/*
 * The three stages of a network load: loading, success, failed.
 */
package com.dratetia.garbageclassification.permission

enum class NetworkState {
    LOADING,
    SUCCESS,
    FAILED
}
