package com.dratetia.support.photomaster.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UriUtilsTest {

    @Test
    fun localPathsBecomeFileUrisAndRemoteUrlsStay() {
        assertEquals("file:///sdcard/a.jpg", UriUtils.toFileUri("/sdcard/a.jpg"))
        assertEquals("file:///a.jpg", UriUtils.toFileUri("a.jpg"))
        assertEquals("https://x/a.jpg", UriUtils.toFileUri("https://x/a.jpg"))
        assertTrue(UriUtils.isRemoteUrl("http://x"))
        assertFalse(UriUtils.isRemoteUrl("file:///x"))
        assertFalse(UriUtils.isRemoteUrl(null))
    }
}
