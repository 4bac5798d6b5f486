/*
 * Builds the main screen from the tab list that MainTabViewModel publishes. Each tab's fragment is
 * added once, with its title as tag. Fragments are kept in the fragments list in tab order, and
 * each is bound to the tab view at the same index. select() then shows one fragment, hides the
 * rest and marks the matching tab view selected. Activity results are passed on to the tab
 * fragments.
 */
package com.dratetia.garbageclassification.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.lifecycle.LambdaObserver
import com.dratetia.garbageclassification.model.MainTabData
import com.dratetia.garbageclassification.permission.PermissionRequester
import com.dratetia.garbageclassification.viewmodel.MainTabViewModel

/**
 * The launcher: home, category and settings tabs; a tab shows its fragment and hides the others.
 */
class MainActivity : BaseActivity() {
    private val fragments = ArrayList<Fragment>()
    private lateinit var tabViews: List<View>

    override fun getLayoutId() = R.layout.activity_main

    override fun initViews(savedInstanceState: Bundle?) {
        // Storage is asked for at start; the requester's dialogs explain a denial.
        PermissionRequester().requestPermissions(this, null)
        tabViews = listOf(findViewById(R.id.tab1), findViewById(R.id.tab2), findViewById(R.id.tab3))
        HomeTabViews(tabViews)
        ViewModelProviders.of(this).get(MainTabViewModel::class.java).getTabs().observe(this, LambdaObserver { tabs: List<MainTabData> ->
            val transaction = supportFragmentManager.beginTransaction()
            // A fragment found by tag is one the fragment manager restored after recreation;
            // reusing it avoids adding a second copy. New ones are built through the class's
            // no-argument constructor, with the tab's arguments set before they are added.
            tabs.forEach { tab ->
                val fragment = supportFragmentManager.findFragmentByTag(tab.title)
                    ?: tab.cls.newInstance().apply { arguments = tab.argument }.also { transaction.add(R.id.container, it, tab.title) }
                fragments.add(fragment)
            }
            // commitNow attaches the new fragments before select() issues its own show/hide
            // transaction on them.
            transaction.commitNow()
            tabViews.forEachIndexed { index, view -> view.setOnClickListener { select(index) } }
            select(0)
        })
    }

    private fun select(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment -> if (i == index) transaction.show(fragment) else transaction.hide(fragment) }
        transaction.commitNow()
        tabViews.forEachIndexed { i, view -> view.isSelected = i == index }
    }

    /**
     * Results of screens the tabs start (the photo search's camera) go to the tab fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each fragment receives every result, so each must check the request code itself.
        fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
}
