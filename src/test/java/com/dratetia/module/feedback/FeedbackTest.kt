/*
 * Runs the feedback module end to end against TestServer. The tests cover opening the form from
 * the settings tab, the 300-character content cap, photo upload and submit, choosing a category
 * through up to three picker levels, paging of the records list under injected outages, and
 * replies lighting the help-page badge. The helpers open the form through MainActivity's tab3,
 * pick photos by feeding a "photoData" result, seed records by calling FeedbackApi directly, and
 * read the records adapter's private data list by reflection. Uploads are counted from
 * server.requests, so tests compare counts before and after an action instead of using absolute
 * values.
 */
package com.dratetia.module.feedback

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.garbageclassification.R as AppR
import com.dratetia.garbageclassification.ui.MainActivity
import com.dratetia.module.feedback.api.FeedbackApi
import com.dratetia.module.feedback.base.BaseFeedbackActivity
import com.dratetia.module.feedback.model.FeedbackItem
import com.dratetia.module.feedback.widget.LoadMoreListView
import com.dratetia.support.network.CacheManager
import com.dratetia.testing.TestServer
import com.dratetia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started as a field, so each test instance starts the server again; records seeded by one
     * test may still be returned by later ones.
     */
    private val server = TestServer.start()

    /**
     * Counts the recorded request lines that start with the upload POST, for every photo sent.
     */
    private fun uploads() = server.requests.count { it.startsWith("POST /feedback/upload") }

    /** The form as the settings tab's feedback row opens it. */
    private fun openForm(): FillFeedbackActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicks tab3 and then the feedback row in settings; that row must start the form with
        // categoryId "900".
        main.findViewById<View>(AppR.id.tab3).performClick()
        main.findViewById<View>(AppR.id.feedback).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("900", intent.getStringExtra("categoryId"))
        val form = Robolectric.buildActivity(FillFeedbackActivity::class.java, intent).setup().get()
        // The category field is filled after the form opens, so the form is only returned once the
        // field shows text.
        waitUntil { form.category().text.isNotEmpty() }
        return form
    }

    private fun Activity.category() = findViewById<EditText>(R.id.fb_feedback_issue_category_text)
    private fun Activity.submit() = findViewById<TextView>(R.id.fb_submit_feedback_tv)

    private fun photo(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun FillFeedbackActivity.pick(vararg photos: File) {
        val list = findViewById<RecyclerView>(R.id.fb_feedback_photos)
        // The photo grid is measured and laid out by hand so that its last cell has a view holder.
        // Clicking that cell must start the album picker for REQUEST_PICK_PHOTO.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 400)
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()
        val albums = shadowOf(this).nextStartedActivityForResult
        assertEquals(BaseFeedbackActivity.REQUEST_PICK_PHOTO, albums.requestCode)
        // The chosen files go back as paths under "photoData" with result code 2222. The files are
        // not checked, so missing or empty ones reach the form unchanged.
        shadowOf(this).receiveResult(albums.intent, 2222, Intent().putStringArrayListExtra("photoData", ArrayList(photos.map { it.path })))
    }

    /**
     * Creates a record straight through the API, with category "2" unless given, and returns the
     * id from the response body.
     */
    private fun seed(content: String, category: String? = "2") =
        CacheManager.get(FeedbackApi::class.java).submitFeedback(null, category, null, null, content, null, "", "null").execute().body()!!.data.id

    private fun FeedbackIssueCategoriesActivity.tap(name: String) {
        var row: View? = null
        waitUntil {
            // The last fragment's root view is taken as the list of the current picker level. It
            // is laid out again on every poll, because a new level and its rows appear
            // asynchronously.
            val list = supportFragmentManager.fragments.lastOrNull()?.view as? RecyclerView
            list?.measure(0, 0)
            list?.layout(0, 0, 1080, 1920)
            // Only rows that have view holders are searched, and the first row whose
            // clfb_issue_category_name equals the name is clicked.
            row = (0 until (list?.adapter?.itemCount ?: 0)).mapNotNull { list!!.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { it.findViewById<TextView>(R.id.clfb_issue_category_name).text.toString() == name }
            row != null
        }
        row!!.performClick()
    }

    /**
     * Sets how the stub server answers records requests. The tests use "error", "broken" and
     * "none", and the finally block sends "none" so later requests are answered normally again.
     */
    private fun outage(records: String) =
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(server.baseUrl() + "feedback/outage?records=$records").build()).execute().close()

    @Suppress("UNCHECKED_CAST")
    private fun items(list: RecyclerView) =
        list.adapter!!.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(list.adapter) as List<FeedbackItem>

    private fun records(): List<FeedbackItem> {
        val screen = Robolectric.buildActivity(FeedbackRecordsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.fb_feedback_records_rv)
        // Waits for more than one adapter item before the data list is read.
        waitUntil { list.adapter!!.itemCount > 1 }
        return items(list)
    }

    @Test
    fun theFormOpensWithCategory900AndCutsContentAt300() {
        val form = openForm()
        assertEquals("垃圾分类-识别结果不准", form.category().text.toString())

        // Typing 320 characters leaves 300 in the field, shows the counter "300/300" and raises a
        // toast about the limit.
        form.findViewById<EditText>(R.id.fb_feedback_content).setText("长".repeat(320))
        assertEquals(300, form.findViewById<EditText>(R.id.fb_feedback_content).text.length)
        assertEquals("300/300", form.findViewById<TextView>(R.id.fb_feedback_content_count).text.toString())
        assertEquals("最多输入300字", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun submittingUploadsBothPhotosAndTheRecordShowsWithItsCategory() {
        val form = openForm()
        val before = uploads()
        form.pick(photo("a.jpg"), photo("b.jpg"))
        form.findViewById<EditText>(R.id.fb_feedback_content).setText("识别把电池当成了干垃圾")
        form.submit().performClick()
        // A successful submit finishes the form, opens FeedbackRecordsActivity and sends one
        // upload per photo.
        waitUntil { form.isFinishing }

        assertEquals(before + 2, uploads())
        assertEquals(FeedbackRecordsActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        val record = records().first()
        assertEquals("识别把电池当成了干垃圾", record.content)
        assertEquals(listOf("垃圾分类", "识别结果不准"), listOf(record.categoryDesc, record.subCategoryDesc))
        // imageUrl holds the uploaded pictures joined by commas, so two photos give two parts.
        assertEquals(2, record.imageUrl.split(",").size)
    }

    @Test
    fun aFailedUploadReEnablesSubmitAndTheNextSubmitUploadsEverythingAgain() {
        val form = openForm()
        // The empty file is expected to fail its upload while c.jpg still uploads, so the failure
        // is counted as two attempts.
        val broken = File(app.cacheDir, "broken.jpg").apply { writeBytes(ByteArray(0)) }
        form.pick(photo("c.jpg"), broken)
        form.findViewById<EditText>(R.id.fb_feedback_content).setText("上传失败")
        val before = uploads()
        form.submit().performClick()
        waitUntil { form.submit().isEnabled }
        assertEquals(before + 2, uploads())
        assertEquals("图片上传失败，请重新尝试", ShadowToast.getTextOfLatestToast())

        // Rewrites broken.jpg as a valid JPEG. The second submit uploads both photos again (before
        // + 4), so c.jpg's earlier success is not reused.
        photo("broken.jpg")
        form.submit().performClick()
        waitUntil { form.isFinishing }
        assertEquals(before + 4, uploads())
    }

    @Test
    fun withoutACategoryThePickerLevelsLeadToADirectSubmit() {
        // Built without a categoryId extra, so submitting first opens the category picker with
        // request code 103.
        val form = Robolectric.buildActivity(FillFeedbackActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.fb_feedback_content).setText("希望增加我的城市")
        form.submit().performClick()
        val picker = shadowOf(form).nextStartedActivityForResult
        assertEquals(103, picker.requestCode)
        val categories = Robolectric.buildActivity(FeedbackIssueCategoriesActivity::class.java, picker.intent).setup().get()
        categories.tap("使用问题")
        categories.tap("城市列表")
        categories.tap("缺少我的城市")
        // Tapping the third-level leaf submits from the picker, which finishes with RESULT_OK. The
        // record then carries the content and all three level names.
        waitUntil { categories.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(categories).resultCode)
        val record = records().first()
        assertEquals(listOf("希望增加我的城市", "使用问题", "城市列表", "缺少我的城市"),
            listOf(record.content, record.categoryDesc, record.subCategoryDesc, record.subCategory3Desc))
    }

    @Test
    fun anUnreadablePictureEndsTheDirectSubmitAndTheNextTapSendsTheLeafOnce() {
        val form = Robolectric.buildActivity(FillFeedbackActivity::class.java).setup().get()
        // The picked path points at a deleted file, so its upload fails when the leaf is tapped.
        val later = File(app.cacheDir, "later.jpg").apply { delete() }
        form.pick(later)
        form.findViewById<EditText>(R.id.fb_feedback_content).setText("搜不到电池")
        form.submit().performClick()
        val categories = Robolectric.buildActivity(FeedbackIssueCategoriesActivity::class.java, shadowOf(form).nextStartedActivityForResult.intent).setup().get()
        categories.tap("使用问题")
        categories.tap("搜索不到垃圾")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片上传失败，请重新尝试", ShadowToast.getTextOfLatestToast())

        // After creating the file, tapping the same leaf again submits once. A two-level path
        // leaves subCategory3Desc null.
        photo("later.jpg")
        categories.tap("搜索不到垃圾")
        waitUntil { categories.isFinishing }
        val record = records().first()
        assertEquals(listOf("搜不到电池", "使用问题", "搜索不到垃圾", null),
            listOf(record.content, record.categoryDesc, record.subCategoryDesc, record.subCategory3Desc))
    }

    @Test
    fun aLaterPageThatFailsKeepsTheRecordsAndItsRetryLoadsThatPage() {
        // Seeds twelve records, then counts every record by reading pages of 10 until an empty
        // page comes back.
        repeat(12) { seed("记录$it") }
        val total = generateSequence(1) { it + 1 }.map { CacheManager.get(FeedbackApi::class.java).getRecords("$it", "10").execute().body()!!.data.list.size }
            .takeWhile { it > 0 }.sum()
        fun screen(): RecyclerView {
            val list = Robolectric.buildActivity(FeedbackRecordsActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.fb_feedback_records_rv)
            waitUntil { items(list).isNotEmpty() }
            list.measure(0, 0)
            // The very tall layout lets the footer and the load-more row be laid out, so the wait
            // can read the footer text.
            list.layout(0, 0, 1080, 100000)
            waitUntil { list.findViewById<TextView>(R.id.clfb_load_more_tv).text.toString() in setOf("没有更多了", "点击重新加载") }
            return list
        }
        try {
            outage("error")
            var list = screen()
            // Under "error" the list still shows, holding the ten records of the first page.
            assertEquals(listOf(View.VISIBLE, 10), listOf(list.visibility, items(list).count { it.type == 1 }))

            outage("broken")
            list = screen()
            val footer = list.findViewById<TextView>(R.id.clfb_load_more_tv)
            // Under "broken" the footer offers "点击重新加载" while the first ten records are kept.
            assertEquals(listOf("点击重新加载", 10), listOf(footer.text.toString(), items(list).count { it.type == 1 }))
            outage("none")
            // Walks up from the footer text to the enclosing LoadMoreListView and clicks it; with
            // the outage ended this reloads the failed page.
            generateSequence(footer as View) { it.parent as? View }.first { it is LoadMoreListView }.performClick()
            waitUntil { items(list).count { it.type == 1 } > 10 }
            // The retry adds exactly page 2, so the count becomes the total capped at 20.
            assertEquals(total.coerceAtMost(20), items(list).count { it.type == 1 })
        } finally {
            outage("none")
        }
    }

    @Test
    fun recordsLoadPageAfterPageUntilAShortOne() {
        repeat(12) { seed("记录$it") }
        val api = CacheManager.get(FeedbackApi::class.java)
        val total = generateSequence(1) { it + 1 }.map { api.getRecords("$it", "10").execute().body()!!.data.list.size }
            .takeWhile { it > 0 }.sum()
        val before = server.requests.size
        val screen = Robolectric.buildActivity(FeedbackRecordsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.fb_feedback_records_rv)
        Thread.sleep(300)
        // After 300 ms only page 1 has been requested. The first query parameter of each records
        // request is kept, so a second page cannot start before the first has arrived.
        assertEquals("page 2 waits for page 1", listOf("page=1"),
            server.requests.drop(before).filter { it.contains("/feedback/records") }.map { it.substringAfter("?").substringBefore("&") })
        waitUntil(10) {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 100000)
            // Keeps laying the list out so that each newly shown footer triggers the next page.
            // Loading is done when every record is shown and the footer reads "没有更多了".
            items(list).count { it.type == 1 } == total && list.findViewById<TextView>(R.id.clfb_load_more_tv)?.text == "没有更多了"
        }
        assertEquals(total, items(list).count { it.type == 1 })
        // More than ten records prove that more than one page was loaded.
        assertTrue(total > 10)
        assertEquals("没有更多了", list.findViewById<TextView>(R.id.clfb_load_more_tv).text.toString())
    }

    @Test
    fun aReplyShowsUnderItsRecordAndLightsTheHelpPageBadge() {
        val id = seed("什么时候支持我的城市")
        // Posts a reply for the seeded record directly to the stub server.
        val reply = okhttp3.Request.Builder().url(server.baseUrl() + "feedback/reply")
            .post(okhttp3.FormBody.Builder().add("id", id).add("content", "下个月支持").build()).build()
        okhttp3.OkHttpClient().newCall(reply).execute().close()

        val help = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val dot = help.findViewById<View>(R.id.clfb_menu_badge_dot)
        // The help page reads the reply state asynchronously and shows the badge dot once a reply
        // exists.
        waitUntil { dot.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, dot.visibility)

        val items = records()
        val record = items.indexOfFirst { it.type == 1 && it.id == id }
        // In the records list, the reply is the item right after its record, with type 2 and the
        // reply text.
        assertEquals(listOf(2, "下个月支持"), listOf(items[record + 1].type, items[record + 1].content))
    }
}
