/*
 * Lists the cities as GarbageCityModel rows, each showing its name. A tap hands the city to the
 * activity-scoped CityViewModel as a CityModel with the same name and code. It then runs the
 * onCitySelected callback given to the constructor. Because the view model comes from the hosting
 * activity, any part of that activity observing it sees the choice.
 */
package com.dratetia.garbageclassification.ui.recognition.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.adapter.BaseAdapter
import com.dratetia.garbageclassification.model.CityModel
import com.dratetia.garbageclassification.model.GarbageCityModel
import com.dratetia.garbageclassification.viewmodel2.CityViewModel
import com.dratetia.libraries.clui.list.GarbageItemList
import com.dratetia.libraries.clui.multitype.ItemViewProvider

/**
 * The cities to choose from; tapping one selects it, then onCitySelected runs.
 */
class CityAdapter(private val onCitySelected: () -> Unit) : BaseAdapter() {

    class CityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.city_name)
    }

    init {
        register(GarbageCityModel::class.java, object : ItemViewProvider<GarbageCityModel, CityViewHolder>() {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
                CityViewHolder(inflater.inflate(R.layout.item_city, parent, false))

            override fun bindItem(holder: CityViewHolder, model: GarbageCityModel) {
                holder.nameView.text = model.name
                // Set on every bind, so a recycled row's listener points at the model now shown.
                // The view's context must be a FragmentActivity or the cast throws.
                holder.itemView.setOnClickListener {
                    ViewModelProviders.of(it.context as FragmentActivity).get(CityViewModel::class.java)
                        .selectCity(CityModel(model.name, model.code))
                    onCitySelected()
                }
            }
        })
    }

    fun updateItems(items: GarbageItemList) = setItems(items)
}
