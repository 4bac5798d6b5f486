/*
 * Connects VoiceToView's listener events to the recognition screen. Listening hides the other
 * entries and shows the voice title, the live text and the wave. Volume feeds the wave, and
 * partial text replaces the shown words. A final result or a failure restores the entries, then
 * either opens GarbageActivity for non-blank text or shows the failure message as a toast.
 */
package com.dratetia.garbageclassification.ui.recognition.controller

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.garbageclassification.ui.garbadge.GarbageActivity
import com.dratetia.garbageclassification.ui.recognition.widget.InputView
import com.dratetia.garbageclassification.ui.recognition.widget.VoiceToView
import com.dratetia.garbageclassification.ui.recognition.widget.VoiceWaveView
import com.dratetia.libraries.clui.tips.ToastUtil

/**
 * Voice search: while the voice view is held the other entries hide, the wave follows the voice
 * and the words heard so far show; the final words open the results.
 */
class RecognitionController(
    private val voiceToView: VoiceToView,
    private val viewWave: VoiceWaveView,
    private val tvContent: TextView,
    tvTitle: TextView,
    private val tvVoiceTitle: TextView,
    viewInput: InputView,
    tvInput: TextView,
    ivPic: ImageView,
    tvTakePic: TextView,
    viewTakePic: View
) : VoiceToView.Listener {
    /**
     * tvVoiceTitle, tvContent and viewWave are kept out of this list because they show only while
     * listening.
     */
    private val otherEntries = listOf(tvTitle, viewInput, tvInput, ivPic, tvTakePic, viewTakePic)

    init {
        voiceToView.setListener(this)
    }

    override fun onListening() {
        otherEntries.forEach { it.visibility = View.INVISIBLE }
        // Clears the words left from the previous attempt.
        tvContent.text = ""
        tvContent.visibility = View.VISIBLE
        tvVoiceTitle.visibility = View.VISIBLE
        viewWave.visibility = View.VISIBLE
    }

    override fun onVolume(level: Float) {
        viewWave.setLevel(level)
    }

    override fun onPartialText(text: String) {
        tvContent.text = text
    }

    override fun onFinalText(text: String?) {
        restore()
        // VoiceToView.stop reports null, so a cancelled press only restores the screen.
        if (!text.isNullOrBlank()) {
            GarbageActivity.launch(voiceToView.context as Activity, text)
        }
    }

    override fun onFailed(message: String) {
        restore()
        ToastUtil.showToast(voiceToView.context, message)
    }

    private fun restore() {
        tvContent.visibility = View.INVISIBLE
        tvVoiceTitle.visibility = View.INVISIBLE
        viewWave.visibility = View.INVISIBLE
        otherEntries.forEach { it.visibility = View.VISIBLE }
    }
}
