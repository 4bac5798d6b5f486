/*
 * Binds a garbage type model into a type_garbage_item row, putting the name in the title and desc
 * in the description view. These rows set no click handling, unlike garbage item rows.
 */
package com.dratetia.garbageclassification.ui.category.adapter.item

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.libraries.clui.multitype.ItemViewProvider

class TypeItemAdapter : ItemViewProvider<TypeEnumModel, TypeItemViewHolder>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): TypeItemViewHolder {
        val newItemView = inflater.inflate(R.layout.type_garbage_item, parent, false)
        return TypeItemViewHolder(newItemView)
    }

    override fun bindItem(holder: TypeItemViewHolder, model: TypeEnumModel) {
        holder.titleView.text = model.name
        holder.descView.text = model.desc
    }
}
