package com.dratetia.support.imageloader;

/**
 * Cache mode of an image request: NONE skips the memory cache; null is the default.
 */
public enum CallbackMessage {
    /**
     * ImageLoader compares against this value alone and treats null as cached.
     */
    NONE
}
