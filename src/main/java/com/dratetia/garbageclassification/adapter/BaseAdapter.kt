/*
 * A RecyclerView adapter for rows of mixed classes. register stores each class and its provider in
 * two parallel lists at the same index, and that index is the view type. getItemViewType looks up
 * a row's exact class, onCreateViewHolder picks the provider by that index, and onBindViewHolder
 * finds the same provider again to bind the row.
 */
package com.dratetia.garbageclassification.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.libraries.clui.list.GarbageItemList
import com.dratetia.libraries.clui.multitype.ItemViewProvider

/**
 * A list of mixed rows: each row class has its provider, and its index is the view type.
 */
open class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * classes and providers must stay the same length and order, since one index addresses both.
     */
    private val classes = ArrayList<Class<*>>()
    private val providers = ArrayList<ItemViewProvider<Any, RecyclerView.ViewHolder>>()
    private var items = GarbageItemList()

    /**
     * The provider is stored as taking Any; this works only because each item is bound by the
     * provider registered for its own class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> register(clazz: Class<T>, provider: ItemViewProvider<T, *>) {
        classes.add(clazz)
        providers.add(provider as ItemViewProvider<Any, RecyclerView.ViewHolder>)
    }

    fun setItems(items: GarbageItemList) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Any = items[position]

    fun getItemClass(item: Any): Class<*> = item.javaClass

    override fun getItemCount() = items.size

    /**
     * indexOf compares exact classes, so an item must be of a registered class itself; a subclass
     * of one, or an unregistered class, gets -1.
     */
    override fun getItemViewType(position: Int) = classes.indexOf(getItemClass(getItem(position)))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        providers[viewType].createViewHolder(LayoutInflater.from(parent.context), parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        providers[getItemViewType(position)].bindItem(holder, getItem(position))
    }
}
