package com.dratetia.support.photomaster.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class UriUtilsTest {

    @Test
    fun localPathsBecomeFileUrisAndAreNotRemote() {
        assertEquals("file:///sdcard/a.jpg", UriUtils.toFileUri("/sdcard/a.jpg"))
        assertFalse(UriUtils.isRemoteUrl("file:///x"))
        // A null url is not remote, and the call does not throw.
        assertFalse(UriUtils.isRemoteUrl(null))
    }
}
