/*
 * Shows the garbage categories as a vertical tab list on the left and a two-column grid of items,
 * both fed by a view model. onCreateView builds everything once: initFragmentViews creates the
 * views, adapter and view model and starts a refresh, then observeData binds the menu to the tabs
 * and the item list to the adapter. A city selection event posted on EventBus refreshes the data
 * again.
 */
package com.dratetia.garbageclassification.ui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.lifecycle.LambdaObserver
import com.dratetia.garbageclassification.event.CitySelectedEvent
import com.dratetia.garbageclassification.model.DBGarbageModel
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.garbageclassification.ui.BaseFragment
import com.dratetia.garbageclassification.ui.category.adapter.GarbageMultiTypeAdapter
import com.dratetia.garbageclassification.ui.category.adapter.TypeTabAdapter
import com.dratetia.garbageclassification.ui.widget.virtualTabLayout.VerticalTabLayout
import com.dratetia.garbageclassification.viewmodel2.GarbageCategoryViewModel
import com.dratetia.libraries.clui.list.GarbageItemList
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.core.utils.ToolbarUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CategoryFragment : BaseFragment() {

    private lateinit var rootView: View

    private lateinit var verticalTabLayout: VerticalTabLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: GarbageMultiTypeAdapter
    private lateinit var viewModel: GarbageCategoryViewModel
    private lateinit var titleBar: ClToolbar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is kept across view recreation, so inflation, setup and observer
        // registration happen only once per fragment instance. Without this, observers tied to the
        // fragment's own lifecycle would pile up each time the view is recreated.
        if (!::rootView.isInitialized) {
            rootView = inflater.inflate(R.layout.fragment_category, container, false)
            // initFragmentViews must run first because observeData reads the view model it
            // creates.
            initFragmentViews()
            observeData()
        }
        return rootView
    }

    private fun observeData() {
        // Each new menu builds a fresh tab adapter and binds the recycler view to that same tab
        // list.
        viewModel.getMenu().observe(this, LambdaObserver { tabList ->
            //setup left tab bar
            verticalTabLayout.tabAdapter = TypeTabAdapter(requireContext(), tabList)
            //add list listener
            verticalTabLayout.bindRecyclerView(recyclerView, tabList)
        })

        viewModel.getGarbageList().observe(this, LambdaObserver<GarbageItemList> { consumer ->
            listAdapter.setItems(consumer)
        })
    }

    private fun initFragmentViews() {
        // Registered here so that it happens once along with the cached view; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        verticalTabLayout = rootView.findViewById(R.id.virtual_tab)
        recyclerView = rootView.findViewById(R.id.category_recycler_view)
        titleBar = rootView.findViewById(R.id.navigationBar)
        titleBar.title = "垃圾分类"
        ToolbarUtils.adjustForStatusBar(activity, titleBar)

        //set list adapter
        listAdapter = GarbageMultiTypeAdapter(requireActivity())

        //use grid layout manager
        val layoutManager = GridLayoutManager(this.activity, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // In the two-column grid, a TypeEnumModel item fills both spans and each
                    // DBGarbageModel takes one span, so two garbage items sit side by side. Any
                    // other item fills a whole row.
                    return when (listAdapter.getItemClass(listAdapter.getItem(position))) {
                        TypeEnumModel::class.java -> 2
                        DBGarbageModel::class.java -> 1
                        else -> 2
                    }
                }
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listAdapter

        viewModel = ViewModelProviders.of(this).get(GarbageCategoryViewModel::class.java)
        viewModel.refresh()
    }

    @Subscribe
    fun onEvent(citySelectedEvent: CitySelectedEvent) {
        // A city change reloads the categories through the same refresh used for the first load.
        viewModel.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration happens only inside onCreateView, so this check covers a fragment that is
        // destroyed without its view ever being created.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
