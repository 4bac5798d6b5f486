/*
 * Feeds a tab strip from a fixed list of garbage type models, one tab per entry. Each tab's icon
 * is loaded from the model's small icon URL, with a bundled icon for its base type as placeholder.
 * Each tab's title is tinted in the type's own color. Every position indexes straight into the
 * list, so positions must stay below its size.
 */
package com.dratetia.garbageclassification.ui.category.adapter

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.garbageclassification.permission.GarbageTypeMapper
import com.dratetia.garbageclassification.ui.widget.virtualTabLayout.ITabView
import com.dratetia.garbageclassification.ui.widget.virtualTabLayout.VirtualTabAdapter

class TypeTabAdapter(
        private val context: Context,
        private val types: List<TypeEnumModel>
) : VirtualTabAdapter() {

    override fun getCount(): Int {
        return types.size
    }

    /**
     * Every tab reports -1 as its badge count, whatever the position.
     */
    override fun getBadgeCount(position: Int): Int {
        return -1
    }

    override fun getIcon(position: Int): ITabView.TabIcon {
        val model = types[position]
        val placeHolder = GarbageTypeMapper.getIconRes(model.base_type)

        // The same small icon URL is passed for both arguments, so the icon comes from one image
        // only.
        return ITabView.TabIcon.Builder()
                .setIconUrls(model.icon_s_url, model.icon_s_url)
                .setPlaceholder(placeHolder)
                .build()
    }

    override fun getTitle(position: Int): ITabView.TabTitle {
        val model = types[position]
        // Fall back to the default color of the garbage type when none is given
        var colorStr = model.icon_color
        if (colorStr.isNullOrBlank()) {
            colorStr = GarbageTypeMapper.getColor(model.base_type)
        }
        // A string that Color.parseColor rejects, such as an unknown name or a malformed hex
        // value, is logged and replaced by black instead of failing the tab.
        val color = try {
            Color.parseColor(colorStr)
        } catch (e: Exception) {
            e.printStackTrace()
            Color.BLACK
        }

        // Only the selected color varies by type; unselected titles all share the cl_999_color
        // resource.
        val unSelectedColor = ContextCompat.getColor(context, R.color.cl_999_color)

        return ITabView.TabTitle.Builder()
                .setText(model.name)
                .setTextColor(color, unSelectedColor)
                .build()
    }
}
