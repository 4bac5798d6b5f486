package com.dratetia.libraries.clui.text

import android.text.Spanned
import android.text.style.ClickableSpan
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RichTextViewTest {

    @Test
    fun urlBecomesAClickableSpan() {
        val view = RichTextView(RuntimeEnvironment.getApplication())
        view.setLinkUrlStyle(1)
        view.text = "see www.example.com/a now"

        val text = view.text as Spanned
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("www.example.com/a", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
    }
}
