/*
 * Tests when ColumnHorizontalScrollView reports the end of a fling to its listener, which receives
 * the left scroll offset. The strip is 300 px wide and holds a 3000 px child, so the scroll range
 * is 0..2700. fling starts the motion and the scrollTo calls then play its frames.
 */
package com.dratetia.libraries.clui.tab

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ColumnHorizontalScrollViewTest {

    private fun strip(): ColumnHorizontalScrollView {
        val context = RuntimeEnvironment.getApplication()
        return ColumnHorizontalScrollView(context).apply {
            addView(View(context).apply { minimumWidth = 3000 })
            // With an exact 300 px width against the 3000 px child, the largest scroll position is
            // 3000 - 300 = 2700.
            measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY))
            layout(0, 0, 300, 10)
        }
    }

    @Test
    fun aFlingIsReportedWhenItStopsNotAtItsFirstStep() {
        val view = strip()
        val reported = mutableListOf<Int>()
        view.setScrollViewListener { _, l, _, _, _ -> reported += l }
        view.fling(5000)
        view.scrollTo(200, 0)
        // The first scroll step after the fling, to 200, is not reported.
        assertEquals(emptyList<Int>(), reported)
        view.scrollTo(201, 0)
        view.scrollTo(202, 0)
        // The second step, to 201, is reported, and the following step to 202 adds nothing, so a
        // fling gives exactly one report.
        assertEquals(listOf(201), reported)
    }

    @Test
    fun aFlingPastOneViewWidthIsReportedAtTheEndOfTheStripNotAtItsFirstStep() {
        val view = strip()
        view.scrollTo(1000, 0)
        val reported = mutableListOf<Int>()
        view.setScrollViewListener { _, l, _, _, _ -> reported += l }
        view.fling(5000)
        view.scrollTo(1100, 0)
        assertEquals(emptyList<Int>(), reported)
        view.scrollTo(2700, 0)
        // After starting at 1000, the first step to 1100 is not reported, but the jump to 2700,
        // the end of the range, is reported.
        assertEquals(listOf(2700), reported)
    }
}
