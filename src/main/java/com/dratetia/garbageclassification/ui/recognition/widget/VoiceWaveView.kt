/*
 * Keeps the last nine loudness samples as bar heights and redraws them as a row of rounded bars
 * centred vertically.
 */
package com.dratetia.garbageclassification.ui.recognition.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Level bars that follow the loudness of the voice.
 */
class VoiceWaveView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2BAF6A") }
    private val bars = FloatArray(9)

    /**
     * The speech recognizer's loudness in dB (about -2 to 10).
     */
    fun setLevel(rmsDb: Float) {
        System.arraycopy(bars, 1, bars, 0, bars.size - 1)
        // Shifting left puts the newest value at the right end. -2 dB maps to 0, which is clamped
        // up to 0.1; 4 dB maps to 0.5; 10 dB or more gives 1.
        bars[bars.size - 1] = ((rmsDb + 2) / 12).coerceIn(0.1f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val slot = width / bars.size.toFloat()
        bars.forEachIndexed { i, level ->
            val h = height * maxOf(level, 0.1f)
            // Each bar takes the middle 40% of its slot, and its corner radius is half the bar's
            // width.
            canvas.drawRoundRect(i * slot + slot * 0.3f, (height - h) / 2, i * slot + slot * 0.7f, (height + h) / 2, slot * 0.2f, slot * 0.2f, paint)
        }
    }
}
