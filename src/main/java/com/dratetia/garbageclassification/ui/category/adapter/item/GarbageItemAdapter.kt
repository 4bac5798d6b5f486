/*
 * Binds a garbage record into a garbage_item row that shows its name. Tapping the name first logs
 * an analytics event chosen by the record's type, then opens the detail screen. The activity given
 * at construction is the one used to start that screen.
 */
package com.dratetia.garbageclassification.ui.category.adapter.item

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.permission.EventTracker
import com.dratetia.garbageclassification.model.DBGarbageModel
import com.dratetia.garbageclassification.ui.garbadge.GarbageActivity
import com.dratetia.libraries.clui.multitype.ItemViewProvider

class GarbageItemAdapter(val activity: Activity) : ItemViewProvider<DBGarbageModel, GarbageItemViewHolder>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): GarbageItemViewHolder {
        // attachToRoot is false, so the RecyclerView adds the row to the parent itself.
        val itemView = inflater.inflate(R.layout.garbage_item, parent, false)
        return GarbageItemViewHolder(itemView)
    }

    override fun bindItem(holder: GarbageItemViewHolder, model: DBGarbageModel) {
        holder.nameView.text = model.name
        holder.nameView.setOnClickListener {
            // Only types 1 to 4 log an event; any other type skips logging but still opens the
            // page below.
            when (model.type) {
                1 -> {
                    EventTracker.logEvent(it.context, "100_fenlei", "可回收内容点击")
                }
                2 -> {
                    EventTracker.logEvent(it.context, "100_fenlei", "有害垃圾内容点击")
                }
                3 -> {
                    EventTracker.logEvent(it.context, "100_fenlei", "湿垃圾内容点击")
                }
                4 -> {
                    EventTracker.logEvent(it.context, "100_fenlei", "干垃圾内容点击")
                }
            }
            // Only the name is handed over, not the type or any other field of the record.
            GarbageActivity.launch(activity, model.name)
        }
    }
}
