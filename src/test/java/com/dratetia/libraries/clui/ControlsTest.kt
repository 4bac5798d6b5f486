/*
 * Checks three clui widgets on real views drawn with native graphics. ClToolbar accepts children
 * added with plain margin params. ClTabsTextView keeps its XML text size and colour through a
 * check and uncheck. RoundLayout does not keep an earlier frame when it redraws. The lay extension
 * measures with EXACTLY specs and lays out at the origin, so children have bounds before the
 * assertions or drawing.
 */
package com.dratetia.libraries.clui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dratetia.libraries.clui.tab.ClTabsTextView
import com.dratetia.libraries.clui.tips.RoundLayout
import com.dratetia.libraries.clui.toolbar.ClToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode makes drawing on a Canvas write real pixels, which the getPixel assertions
 * read back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ControlsTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun View.lay(width: Int, height: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }

    @Test
    fun aViewAddedToTheToolbarWithPlainMarginParamsLaysOut() {
        val toolbar = ClToolbar(context)
        val child = View(context)
        // Adding with plain MarginLayoutParams must survive measure and layout, and the toolbar is
        // expected to have swapped them for FrameLayout.LayoutParams by then.
        toolbar.addView(child, ViewGroup.MarginLayoutParams(40, 40))
        toolbar.lay(300, 100)
        assertTrue(child.layoutParams is FrameLayout.LayoutParams)
    }

    @Test
    fun aCheckedTabKeepsItsTextSizeAndColor() {
        // Builds attributes as an XML inflation would pass them: a 20px text size and a pure blue
        // colour.
        val xml = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "20px").addAttribute(android.R.attr.textColor, "#0000ff").build()
        val tab = ClTabsTextView(context, xml)
        tab.setChecked(true)
        tab.setChecked(false)
        // textSize is reported in pixels, so "20px" must come back as 20f after the checked state
        // is turned on and off again.
        assertEquals(20f, tab.textSize)
        assertEquals(Color.BLUE, tab.currentTextColor)
    }

    @Test
    fun theRoundLayoutRedrawsWithoutThePreviousFrame() {
        val round = RoundLayout(context)
        val child = View(context).apply { setBackgroundColor(Color.RED) }
        round.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        round.lay(100, 100)
        val screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        round.draw(Canvas(screen))
        assertEquals(Color.RED, screen.getPixel(50, 50))

        // Clearing the child's colour and erasing the bitmap before the second draw means any red
        // at the centre could only come from content that RoundLayout kept from the first frame.
        child.setBackgroundColor(Color.TRANSPARENT)
        screen.eraseColor(Color.TRANSPARENT)
        round.draw(Canvas(screen))
        assertEquals(Color.TRANSPARENT, screen.getPixel(50, 50))
    }
}
