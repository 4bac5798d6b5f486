package com.dratetia.clshare.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ShareDataTest {

    @Test
    fun imageCountsOnlyForTheFieldOfItsTypeAndTextsAreNeverNull() {
        val data = ShareData()
        data.imageUrl = "http://x/a.png"
        assertFalse(data.hasImage())
        data.imageType = 1
        assertTrue(data.hasImage())
        data.imageType = 0
        data.setImageRes(7)
        assertTrue(data.hasImage())
        data.imageType = 9
        assertFalse(data.hasImage())

        data.title = null
        assertEquals("", data.title)
        assertFalse(data.hasTitle() || data.hasSummary() || data.hasUrl() || data.isSmallProgram())
        data.shareSamllProgramSchema = "pages/index"
        assertTrue(data.isSmallProgram())
    }
}
