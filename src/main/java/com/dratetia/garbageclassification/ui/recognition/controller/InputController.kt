/*
 * Drives the text search mode of the recognition screen through InputView's callbacks. Before
 * expanding it hides the other entries. After expanding it shows and focuses the edit box and
 * cancel button and reports text mode. Collapsing clears and removes the edit box and reports the
 * end of text mode, and onMarginEnd with expanded false brings the entries back. A search action
 * with non-blank text opens GarbageActivity.
 */
package com.dratetia.garbageclassification.ui.recognition.controller

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.garbageclassification.ui.garbadge.GarbageActivity
import com.dratetia.garbageclassification.ui.recognition.widget.InputView
import com.dratetia.garbageclassification.ui.recognition.widget.VoiceToView

/**
 * Text search: the input bar expands into an edit box (voice and photo entries hide), the search
 * key opens the results, cancel collapses it again.
 */
class InputController(
    private val tvTitle: TextView,
    private val tvVoiceTitle: TextView,
    private val viewInput: InputView,
    private val tvInput: TextView,
    private val tvTakePic: TextView,
    private val viewTakePic: View,
    private val ivPic: ImageView,
    private val voiceToView: VoiceToView,
    private val viewSpeech: View,
    private val tvCancel: TextView,
    private val etContent: EditText,
    private val listener: ModeChangeListener
) : InputView.Callback {

    interface ModeChangeListener {
        fun onModeChanged(textMode: Boolean)
    }

    /**
     * tvVoiceTitle is in this list, so onMarginEnd hides it again right after the list is shown;
     * it is meant to show only while voice input is listening.
     */
    private val otherEntries = listOf(tvTitle, tvVoiceTitle, tvInput, tvTakePic, viewTakePic, ivPic, voiceToView, viewSpeech)

    init {
        viewInput.setCallback(this)
        tvCancel.setOnClickListener { viewInput.collapse() }
        etContent.setOnEditorActionListener { _, actionId, _ ->
            val text = etContent.text.toString().trim()
            // Trimmed text is used, so "  cup " searches for "cup" and blank input is ignored;
            // returning false then lets the editor handle the key as usual.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && text.isNotEmpty()) {
                GarbageActivity.launch(etContent.context as Activity, text)
                true
            } else {
                false
            }
        }
    }

    override fun onPrepareExpand() {
        otherEntries.forEach { it.visibility = View.INVISIBLE }
    }

    override fun onExpandFinished() {
        etContent.visibility = View.VISIBLE
        tvCancel.visibility = View.VISIBLE
        etContent.requestFocus()
    }

    override fun onExpandEnd() {
        listener.onModeChanged(true)
    }

    override fun onCollapseStart() {
        // Cleared so the next expansion starts empty; GONE also takes the box and button out of
        // the layout.
        etContent.setText("")
        etContent.visibility = View.GONE
        tvCancel.visibility = View.GONE
        listener.onModeChanged(false)
    }

    override fun onMarginEnd(expanded: Boolean) {
        if (!expanded) {
            otherEntries.forEach { it.visibility = View.VISIBLE }
            tvVoiceTitle.visibility = View.INVISIBLE
        }
    }
}
