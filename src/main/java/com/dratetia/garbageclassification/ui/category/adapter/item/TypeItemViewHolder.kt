/*
 * Holds a type row view and resolves its title and description TextViews once, at construction,
 * for TypeItemAdapter to fill on each bind.
 */
package com.dratetia.garbageclassification.ui.category.adapter.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.garbageclassification.R

class TypeItemViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

    val titleView: TextView = rootView.findViewById(R.id.garbage_title)
    val descView: TextView = rootView.findViewById(R.id.garbage_describe)
}
