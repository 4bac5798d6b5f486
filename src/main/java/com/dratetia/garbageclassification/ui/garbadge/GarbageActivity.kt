/*
 * Shows the search results for the name passed in the "name" extra, which also becomes the screen
 * title. A BaseAdapter maps each result model class to the provider that draws it, and each list
 * GarbageSearchViewModel publishes replaces the adapter's items. The search starts only after the
 * observer is attached, so posted results reach the list.
 */
package com.dratetia.garbageclassification.ui.garbadge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.adapter.BaseAdapter
import com.dratetia.garbageclassification.lifecycle.LambdaObserver
import com.dratetia.garbageclassification.model.ExtractGarbageModel
import com.dratetia.garbageclassification.model.NoSimilarGarbageModel
import com.dratetia.garbageclassification.model.SimilarGarbageModel
import com.dratetia.garbageclassification.ui.BaseActivity
import com.dratetia.garbageclassification.viewmodel2.GarbageSearchViewModel

/**
 * Search results for a garbage name: its type, then similar garbage, or a "no similar" row.
 */
class GarbageActivity : BaseActivity() {

    companion object {
        fun launch(activity: Activity, name: String) {
            // The caller's activity starts this one, so no new-task flag is needed.
            activity.startActivity(Intent(activity, GarbageActivity::class.java).putExtra("name", name))
        }
    }

    override fun getLayoutId() = R.layout.activity_garbage

    override fun initViews(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty string rather than null, so the title and the search
        // still receive a value.
        val name = intent.getStringExtra("name").orEmpty()
        title = name
        val adapter = BaseAdapter().apply {
            register(ExtractGarbageModel::class.java, ExtractGarbageProvider())
            register(SimilarGarbageModel::class.java, SimilarGarbageProvider())
            register(NoSimilarGarbageModel::class.java, NoSimilarGarbageProvider())
        }
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@GarbageActivity)
            this.adapter = adapter
        }
        // Scoped to the activity, so the view model outlives a rotation.
        val viewModel = ViewModelProviders.of(this).get(GarbageSearchViewModel::class.java)
        viewModel.getResults().observe(this, LambdaObserver { adapter.setItems(it) })
        viewModel.search(name)
    }
}
