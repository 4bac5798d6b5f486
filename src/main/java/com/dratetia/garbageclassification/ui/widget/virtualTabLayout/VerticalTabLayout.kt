/*
 * Builds a scrolling column of TabItemView rows from a TabAdapter and keeps at most one of them
 * checked. Setting tabAdapter rebuilds the strip and checks the first tab. A tab click goes to the
 * handler that bindRecyclerView installs, or else just checks the tab. bindRecyclerView links the
 * tabs to a GridLayoutManager list in both directions: clicks scroll the list, and scrolls in
 * progress move the checked tab.
 */
package com.dratetia.garbageclassification.ui.widget.virtualTabLayout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.garbageclassification.model.TypeEnumModel

/**
 * A vertical column of tabs, one checked at a time, that can follow and steer a list.
 */
class VerticalTabLayout(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    private val tabStrip = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val tabs = ArrayList<TabItemView>()
    private var onTabClick: ((Int) -> Unit)? = null

    init {
        isVerticalScrollBarEnabled = false
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    var tabAdapter: TabAdapter? = null
        set(value) {
            field = value
            tabStrip.removeAllViews()
            tabs.clear()
            value ?: return
            for (i in 0 until value.getCount()) {
                val tab = TabItemView(context).setIcon(value.getIcon(i)).setTitle(value.getTitle(i))
                    .setTabBackground(value.getBackground(i))
                // invoke returns Unit, which is never null, so the elvis branch runs only while
                // onTabClick is unset. The bound handler checks the tab itself.
                tab.setOnClickListener { onTabClick?.invoke(i) ?: setSelectedTab(i) }
                tabs.add(tab)
                tabStrip.addView(tab, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }
            // With zero tabs this checks nothing, and getOrNull yields null, so nothing is
            // scrolled.
            setSelectedTab(0)
        }

    /**
     * Returns -1 when no tab is checked, for example before an adapter is set.
     */
    fun getSelectedTabPosition() = tabs.indexOfFirst { it.isChecked }

    fun setSelectedTab(position: Int) {
        // Writes isChecked only on tabs whose state differs, so unchanged tabs get no setter call.
        tabs.forEachIndexed { index, tab -> if (tab.isChecked != (index == position)) tab.isChecked = index == position }
        // Asks the ScrollView to bring the chosen tab into view. An out-of-range position checks
        // nothing and scrolls nothing.
        tabs.getOrNull(position)?.let { requestChildFocus(tabStrip, it) }
    }

    /**
     * A tab click scrolls the list to that type's header; scrolling the list by hand checks the tab
     * of the last header at or above the first visible row.
     */
    fun bindRecyclerView(recyclerView: RecyclerView, tabs: List<TypeEnumModel>) {
        // Throws ClassCastException if the list uses any other layout manager.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        onTabClick = { position ->
            setSelectedTab(position)
            layoutManager.scrollToPositionWithOffset(tabs[position].startPosition, 0)
        }
        // Drops every scroll listener on the list, so binding again does not stack listeners, but
        // listeners added elsewhere are removed too.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only scrolls in progress, whether dragging or settling, move the checked tab.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) return
                val first = layoutManager.findFirstVisibleItemPosition()
                // Relies on startPosition rising with the tab index. With headers at 0, 5 and 12
                // and first visible row 7, this gives 1. A first row before every header gives -1,
                // and the checked tab is left alone.
                val position = tabs.indexOfLast { it.startPosition <= first }
                if (position >= 0 && position != getSelectedTabPosition()) {
                    setSelectedTab(position)
                }
            }
        })
    }
}
