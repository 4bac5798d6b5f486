/*
 * Fills in the three home tabs. The constructor takes the title and icon views from each tab view
 * by position, and bindTabs then gives them their fixed text, a shared selector text color and an
 * icon. Index 0, 1 and 2 map to tab 1, 2 and 3.
 */
package com.dratetia.garbageclassification.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dratetia.garbageclassification.R

class HomeTabViews(tabViews: List<View>) {

    private lateinit var tabTitle1: TextView
    private lateinit var tabIcon1: ImageView
    private lateinit var tabTitle2: TextView
    private lateinit var tabIcon2: ImageView
    private lateinit var tabTitle3: TextView
    private lateinit var tabIcon3: ImageView

    init {
        // Views past the third are ignored. A list with fewer than three views leaves some
        // lateinit fields unset, and bindTabs then throws when it reaches them.
        tabViews.forEachIndexed { index, view ->
            when (index) {
                0 -> {
                    tabTitle1 = view.findViewById(R.id.title)
                    tabIcon1 = view.findViewById(R.id.imageview_icon)
                }
                1 -> {
                    tabTitle2 = view.findViewById(R.id.title)
                    tabIcon2 = view.findViewById(R.id.imageview_icon)
                }
                2 -> {
                    tabTitle3 = view.findViewById(R.id.title)
                    tabIcon3 = view.findViewById(R.id.imageview_icon)
                }
            }
        }
        // The first view supplies the context for resources, so an empty list throws here.
        val context = tabViews[0].context
        bindTabs(context)
    }

    private fun bindTabs(context: Context) {
        tabTitle1.text = context.resources.getString(R.string.home_tab1_title)
        // This is a color state list rather than a single color, so the title color follows the
        // tab view's state.
        tabTitle1.setTextColor(
            ResourcesCompat.getColorStateList(
                context.resources,
                R.color.selector_home_tab_text_color,
                null
            )
        )
        tabIcon1.setImageResource(R.drawable.home_tab1_icon)
        tabTitle2.text = context.resources.getString(R.string.home_tab2_title)
        tabTitle2.setTextColor(
            ResourcesCompat.getColorStateList(
                context.resources,
                R.color.selector_home_tab_text_color,
                null
            )
        )
        tabIcon2.setImageResource(R.drawable.home_tab2_icon)
        tabTitle3.text = context.resources.getString(R.string.home_tab3_title)
        tabTitle3.setTextColor(
            ResourcesCompat.getColorStateList(
                context.resources,
                R.color.selector_home_tab_text_color,
                null
            )
        )
        tabIcon3.setImageResource(R.drawable.home_tab3_icon)
    }
}
