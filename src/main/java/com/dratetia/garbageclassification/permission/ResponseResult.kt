package com.dratetia.garbageclassification.permission

/**
 * 请求结果及其网络状态的包装
 */
data class ResponseResult<T>(val success: Boolean, val data: T? = null, val networkState: NetworkState)
