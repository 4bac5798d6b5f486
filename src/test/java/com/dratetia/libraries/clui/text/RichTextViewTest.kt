package com.dratetia.libraries.clui.text

import android.graphics.Bitmap
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import com.dratetia.libraries.clui.text.span.LinkUrlSpan
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RichTextViewTest {

    @Test
    fun urlBecomesAClickableSpanAndWithIconsEveryLinkKeepsItsWholeText() {
        val view = RichTextView(RuntimeEnvironment.getApplication())
        view.setLinkUrlStyle(1)
        view.text = "see www.example.com/a now"

        var text = view.text as Spanned
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("www.example.com/a", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        span.onClick(view)
        assertEquals("http://www.example.com/a", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        view.setLinkUrlStyle(2)
        view.text = "a www.a-one.com b www.b-two.com"
        text = view.text as Spanned
        // Spans are sorted by start offset, so the two addresses are compared in the order they
        // appear in the text.
        assertEquals(listOf("www.a-one.com", "www.b-two.com"), text.getSpans(0, text.length, LinkUrlSpan::class.java)
            .sortedBy { text.getSpanStart(it) }.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
    }

    @Test
    fun anEmptyAtNameMarksNothing() {
        val view = RichTextView(RuntimeEnvironment.getApplication())
        // The entry "u1" has an empty name and must create no span. Only "@Tom" is marked, and in
        // "hi @Tom" it starts at offset 3.
        view.setAtSpan(mapOf("u1" to "", "u2" to "@Tom"))
        view.text = "hi @Tom"
        val text = view.text as Spanned
        assertEquals(listOf(3), text.getSpans(0, text.length, ClickableSpan::class.java).map { text.getSpanStart(it) })
    }

    @Test
    fun aKnownEmojiNameBecomesAnImage() {
        val context = RuntimeEnvironment.getApplication()
        // Writes a 4x4 PNG at filesDir/emoji/smile.png; "[unknown]" has no such file and stays
        // plain text.
        File(context.filesDir, "emoji").mkdirs()
        File(context.filesDir, "emoji/smile.png").outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val view = RichTextView(context)
        view.text = "ok [smile] [unknown]"

        val text = view.text as Spanned
        val span = text.getSpans(0, text.length, ImageSpan::class.java).single()
        assertEquals("[smile]", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
    }
}
