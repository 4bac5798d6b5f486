package com.dratetia.garbageclassification.permission

import com.dratetia.support.network.CacheManager

class ServiceLocator {

    companion object {
        /**
         * Each call delegates to CacheManager.get for the given API interface.
         */
        fun <T> getService(service: Class<T>): T {
            return CacheManager.get(service)
        }
    }
}
