/*
 * Implements a press-to-talk button on top of the platform SpeechRecognizer. A press checks the
 * microphone permission and recognizer availability, then lazily creates one recognizer with this
 * view as its RecognitionListener. It then starts listening with partial results. Lifting the
 * finger asks the recognizer to stop, and its callbacks later bring the final text, partial text,
 * volume or an error to the single Listener. The listening flag marks an active session, gates
 * error reporting and picks the drawn colour, and detaching destroys the recognizer.
 */
package com.dratetia.garbageclassification.ui.recognition.widget

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.dratetia.support.permission.PermissionHelper
import com.dratetia.support.permission.listener.SinglePermissionListener
import com.dratetia.support.permission.model.PermissionItem

/**
 * Hold to talk: listens through the platform speech recognizer while pressed and reports the
 * words to its listener.
 */
class VoiceToView(context: Context, attrs: AttributeSet?) : View(context, attrs), RecognitionListener {

    interface Listener {
        fun onListening()

        fun onVolume(level: Float)

        fun onPartialText(text: String)

        fun onFinalText(text: String?)

        fun onFailed(message: String)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var recognizer: SpeechRecognizer? = null
    private var listener: Listener? = null
    private var listening = false

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true claims the whole gesture, so this press's UP or CANCEL comes back here.
        // ACTION_UP does not end the session itself; onResults or onError does.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> start()
            MotionEvent.ACTION_UP -> recognizer?.stopListening()
            MotionEvent.ACTION_CANCEL -> stop()
        }
        return true
    }

    private fun start() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermission(context as Activity, Manifest.permission.RECORD_AUDIO, object : SinglePermissionListener {
                // Granting does not start listening; the user has to press again.
                override fun onGranted(permission: PermissionItem) {}
                override fun onDenied(permission: PermissionItem) = fail("需要录音权限才能语音识别")
                override fun onDeniedForever(permission: PermissionItem) = fail("请在设置中允许录音")
            })
            return
        }
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            fail("当前设备不支持语音识别")
            return
        }
        // The recognizer is reused across presses and rebuilt only after onDetachedFromWindow has
        // cleared it.
        val speech = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(this)
            recognizer = it
        }
        // Set before startListening so that errors arriving for this session pass the check in
        // onError.
        listening = true
        isPressed = true
        listener?.onListening()
        speech.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true))
        invalidate()
    }

    /**
     * Cancels listening, e.g. when the screen is left.
     */
    fun stop() {
        recognizer?.cancel()
        // Only an active session is reported, so a cancel with nothing running stays silent. The
        // null final text tells the listener the session ended without words.
        if (listening) {
            finish()
            listener?.onFinalText(null)
        }
    }

    private fun finish() {
        listening = false
        isPressed = false
        invalidate()
    }

    private fun fail(message: String) {
        finish()
        listener?.onFailed(message)
    }

    /**
     * Takes the first candidate of the recognizer's result list; a null bundle or an empty list
     * gives null.
     */
    private fun firstText(bundle: Bundle?) = bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()

    override fun onResults(results: Bundle?) {
        finish()
        listener?.onFinalText(firstText(results))
    }

    override fun onPartialResults(partialResults: Bundle?) {
        firstText(partialResults)?.let { listener?.onPartialText(it) }
    }

    override fun onRmsChanged(rmsdB: Float) {
        listener?.onVolume(rmsdB)
    }

    override fun onError(error: Int) {
        // Errors arriving after the session has finished are ignored.
        if (listening) fail("没有听清，请再说一次")
    }

    override fun onReadyForSpeech(params: Bundle?) {}

    override fun onBeginningOfSpeech() {}

    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {}

    override fun onEvent(eventType: Int, params: Bundle?) {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recognizer?.destroy()
        recognizer = null
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = if (listening) Color.parseColor("#1E8F52") else Color.parseColor("#2BAF6A")
        // The circle's diameter is the shorter side. The white bar is width/5 wide, runs from 30%
        // to 60% of the height and has corner radius width/10. A 100×100 view gives a bar from x
        // 40 to 60 and y 30 to 60.
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
        paint.color = Color.WHITE
        val w = width / 10f
        canvas.drawRoundRect(width / 2f - w, height * 0.3f, width / 2f + w, height * 0.6f, w, w, paint)
    }
}
