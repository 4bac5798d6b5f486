package com.dratetia.garbageclassification.viewmodel2

import org.junit.Assert.assertSame
import org.junit.Test

class ResourceTest {

    @Test
    fun nullPayloadIsEmptyAndDataIsSuccess() {
        assertSame(LoadState.Empty, Resource.success<String>(null).state)
        assertSame(LoadState.Success, Resource.success("x").state)
    }
}
