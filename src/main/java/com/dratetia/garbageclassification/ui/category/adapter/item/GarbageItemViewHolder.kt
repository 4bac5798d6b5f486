/*
 * Holds a garbage row view and looks up its name TextView once, at construction, so binding does
 * not repeat findViewById.
 */
package com.dratetia.garbageclassification.ui.category.adapter.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.garbageclassification.R

class GarbageItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    val nameView: TextView = rootView.findViewById(R.id.garbage_name)
}
