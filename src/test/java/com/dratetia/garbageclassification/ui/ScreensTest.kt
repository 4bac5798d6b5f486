/*
 * Drives the launcher's screens under Robolectric and checks four things: typed text, speech and a
 * photo each end in a start of GarbageActivity carrying the garbage name; a picked city is saved
 * and shown; and the category tabs follow the city and scroll the list. Each test builds one
 * MainActivity in host. Helpers switch tabs by clicking the tab views and force a fixed-size
 * layout so RecyclerView children exist. They also read the "name" extra of the next started
 * activity, and build GarbageActivity directly to read its adapter items. Asynchronous loading is
 * awaited with waitUntil; only the input animation uses a fixed looper advance.
 */
package com.dratetia.garbageclassification.ui

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.model.CityModel
import com.dratetia.garbageclassification.model.ExtractGarbageModel
import com.dratetia.garbageclassification.model.NoSimilarGarbageModel
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.garbageclassification.ui.category.CategoryFragment
import com.dratetia.garbageclassification.ui.garbadge.GarbageActivity
import com.dratetia.garbageclassification.ui.recognition.CitySelectActivity
import com.dratetia.garbageclassification.ui.recognition.RecognitionFragment
import com.dratetia.support.photomaster.takephoto.CLPMCameraActivity
import com.dratetia.garbageclassification.ui.widget.virtualTabLayout.VerticalTabLayout
import com.dratetia.garbageclassification.adapter.BaseAdapter
import com.dratetia.garbageclassification.util.prefs.AppPreferences
import com.dratetia.garbageclassification.viewmodel2.CityViewModel
import androidx.lifecycle.ViewModelProviders
import com.dratetia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * JUnit makes a new instance for every test method, so each test gets its own freshly set-up
 * MainActivity and fragment manager.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * setup() takes the activity through create, start, resume and visible, so its views are
     * attached and clickable before any test touches them.
     */
    private val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The launcher's tab fragment (tab1 home, tab2 category), shown. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> tab(tag: String): T {
        // Only "tab1" maps to R.id.tab1 and every other tag clicks tab2 but then looks up that
        // other tag, so the lookup and cast only line up for "tab1" and "tab2".
        host.findViewById<View>(if (tag == "tab1") R.id.tab1 else R.id.tab2).performClick()
        // Laying out the whole window after the click gives the newly shown fragment's views a
        // size before the caller searches them.
        layout(host.window.decorView)
        return host.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * Measures with EXACTLY specs at 1080x1920 and lays out at the origin;
     * findViewHolderForAdapterPosition and findFirstVisibleItemPosition only see children that
     * have been laid out this way.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /**
     * nextStartedActivity removes the oldest recorded start, so each call consumes one intent. A
     * start of any other activity is consumed too and gives null instead of being skipped.
     */
    private fun startedName(): String? = shadowOf(host).nextStartedActivity?.takeIf {
        it.component?.className == GarbageActivity::class.java.name
    }?.getStringExtra("name")

    /**
     * Opens GarbageActivity directly with the same "name" extra that the home screen sends, waits
     * for its adapter to fill, then returns the items in adapter order.
     */
    private fun results(name: String): List<Any> {
        val intent = Intent(host, GarbageActivity::class.java).putExtra("name", name)
        val screen = Robolectric.buildActivity(GarbageActivity::class.java, intent).setup().get()
        val adapter = screen.findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseAdapter
        // Waits for at least one item. A name with no match is expected to give a single
        // NoSimilarGarbageModel, so an adapter that stayed empty would make this wait fail instead
        // of returning an empty list.
        waitUntil { adapter.itemCount > 0 }
        return (0 until adapter.itemCount).map { adapter.getItem(it) }
    }

    @Test
    fun textSearchOpensTheResultsWithTheTypeOrNoSimilar() {
        val home = tab<RecognitionFragment>("tab1")
        home.view!!.findViewById<View>(R.id.viewInput).performClick()
        // Clicking viewInput reveals etInput through a delayed change, so the main looper is
        // advanced two seconds before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val input = home.view!!.findViewById<EditText>(R.id.etInput)
        assertEquals(View.VISIBLE, input.visibility)
        input.setText("报纸")
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor-action listener the way
        // the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        assertEquals("报纸", startedName())
        // An exact match puts an ExtractGarbageModel first, and its type name and colour are
        // compared as one pair. A word with no match, like 火箭, yields exactly one
        // NoSimilarGarbageModel.
        val exact = results("报纸").first() as ExtractGarbageModel
        assertEquals(listOf("可回收物", "#34a2f1"), listOf(exact.typeName, exact.color))
        assertTrue(results("火箭").single() is NoSimilarGarbageModel)
    }

    @Test
    fun spokenWordsOpenTheResults() {
        // RECORD_AUDIO is granted and a service answering the android.speech.RecognitionService
        // intent is registered, so the platform under Robolectric can report speech recognition as
        // available.
        shadowOf(host.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val service = ComponentName("com.example.speech", "com.example.speech.Service")
        shadowOf(host.packageManager).addServiceIfNotPresent(service)
        shadowOf(host.packageManager).addIntentFilterForService(service, IntentFilter("android.speech.RecognitionService"))
        val home = tab<RecognitionFragment>("tab1")
        val voice = home.view!!.findViewById<View>(R.id.voiceToView)
        // Pressing down on voiceToView starts listening. The shadow recognizer is fetched only
        // after this press, once the fragment has created it.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // A partial result is shown live in tvContent while the finger is still down.
        recognizer.triggerOnPartialResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("电")) })
        assertEquals("电", home.view!!.findViewById<TextView>(R.id.tvContent).text.toString())
        // Releasing the button and then delivering the final result "废电池" is what opens the
        // results screen.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("废电池")) })

        assertEquals("废电池", startedName())
    }

    @Test
    fun aPhotoNamedAfterGarbageOpensItsResultsAndAnUnknownOneToasts() {
        val home = tab<RecognitionFragment>("tab1")
        shadowOf(host.application).grantPermissions(Manifest.permission.CAMERA)
        // Each shot clicks viewTakePic, checks that the camera activity was started for result,
        // and writes a one-byte file whose name carries the word. It then returns that file's path
        // under "photoData" with result code 2222.
        fun shoot(fileName: String) {
            home.view!!.findViewById<View>(R.id.viewTakePic).performClick()
            val camera = shadowOf(host).nextStartedActivityForResult
            assertEquals(CLPMCameraActivity::class.java.name, camera.intent.component!!.className)
            val photo = File(RuntimeEnvironment.getApplication().cacheDir, fileName).apply { writeBytes(byteArrayOf(1)) }
            // receiveResult matches the pending request by its intent, so the fragment's
            // onActivityResult gets the request code it used.
            shadowOf(host).receiveResult(camera.intent, 2222, Intent().putStringArrayListExtra("photoData", arrayListOf(photo.path)))
        }
        shoot("旧手机.jpg")
        var name: String? = null
        // Recognition finishes asynchronously; the name is captured the first time a
        // GarbageActivity start shows up.
        waitUntil { startedName()?.also { name = it } != null }
        // "旧手机.jpg" is expected to open results for "旧手机", which is the file name without its
        // extension.
        assertEquals("旧手机", name)

        // A file name with no garbage word opens nothing and ends in a toast instead.
        shoot("DSC_0001.jpg")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("没有识别出垃圾", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pickingACitySavesItAndUpdatesHomeAndCategories() {
        val home = tab<RecognitionFragment>("tab1")
        val category = tab<CategoryFragment>("tab2")
        CitySelectActivity.launch(host)
        // The intent recorded by launch is replayed into a real CitySelectActivity, so the picker
        // shares the application with host.
        val picker = Robolectric.buildActivity(CitySelectActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter!!.itemCount > 0 }
        // The list is laid out only after its items arrive, so the view holder for Beijing exists
        // when it is clicked.
        layout(picker.window.decorView)
        val beijing = (0 until list.adapter!!.itemCount).first {
            (list.adapter as BaseAdapter).getItem(it).let { city -> (city as com.dratetia.garbageclassification.model.GarbageCityModel).name == "北京市" }
        }
        list.findViewHolderForAdapterPosition(beijing)!!.itemView.performClick()

        // The choice is persisted at once: clicking 北京市 stores the code "010" in AppPreferences.
        assertEquals("010", AppPreferences.getCurrentCityCode())
        assertEquals("北京市", home.view!!.findViewById<TextView>(R.id.tvLocation).text.toString())
        val weather = home.view!!.findViewById<TextView>(R.id.tvWeather)
        // The weather loads asynchronously after the city changes, so the test waits for "晴 12℃".
        waitUntil { weather.text.toString() == "晴 12℃" }
        assertEquals("晴 12℃", weather.text.toString())
        val tabs = category.view!!.findViewById<VerticalTabLayout>(R.id.virtual_tab)
        // With the default city the third tab reads "湿垃圾" (see the last test), while Beijing's
        // list names it "厨余垃圾", so this wait shows that the category fragment reloaded for the new
        // city.
        waitUntil { tabs.tabAdapter?.getTitle(2)?.content == "厨余垃圾" }
        assertEquals("厨余垃圾", tabs.tabAdapter!!.getTitle(2).content)

        // Selecting through the picker's CityViewModel skips the list. The city "999" is expected
        // to have no weather, and the previous city's weather text must already be cleared when
        // selectCity returns.
        ViewModelProviders.of(picker).get(CityViewModel::class.java).selectCity(CityModel("无天气市", "999"))
        assertEquals("the old city's weather goes", "", weather.text.toString())
    }

    @Test
    fun categoryTabsFollowTheCityAndATabScrollsToItsHeader() {
        val category = tab<CategoryFragment>("tab2")
        val tabs = category.view!!.findViewById<VerticalTabLayout>(R.id.virtual_tab)
        val list = category.view!!.findViewById<RecyclerView>(R.id.category_recycler_view)
        // Both the tab titles and the category list arrive asynchronously; the test waits for both
        // before comparing.
        waitUntil { tabs.tabAdapter != null && list.adapter!!.itemCount > 0 }
        assertEquals(listOf("可回收物", "有害垃圾", "湿垃圾", "干垃圾"), (0 until 4).map { tabs.tabAdapter!!.getTitle(it).content })

        ((tabs.getChildAt(0) as android.view.ViewGroup).getChildAt(1)).performClick()
        // The scroll that the tab click asks for only shows in findFirstVisibleItemPosition after
        // a layout pass.
        layout(host.window.decorView)
        val adapter = list.adapter as BaseAdapter
        val first = (list.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
        // After clicking tab index 1, the first visible list item is that category's header, a
        // TypeEnumModel named "有害垃圾".
        assertEquals("有害垃圾", (adapter.getItem(first) as TypeEnumModel).name)
        assertEquals(1, tabs.getSelectedTabPosition())

        ((tabs.getChildAt(0) as android.view.ViewGroup).getChildAt(3)).performClick()
        layout(host.window.decorView)
        assertEquals(3, tabs.getSelectedTabPosition())
    }
}
