/*
 * Builds a dialog whose texts and styling travel in the fragment arguments. Builder writes them,
 * and onCreateDialog and onStart read them back. The click listeners are set on the instance after
 * build() and are called from the AlertDialog's button handlers. The positive button's background
 * is applied in onStart, once the dialog exists and its buttons have been created.
 */
package com.dratetia.garbageclassification.ui.widget

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A message with a positive and a negative button; a click calls its listener and closes the
 * dialog.
 */
class SimpleDialog : DialogFragment() {
    /**
     * A null listener still lets its button close the dialog, since AlertDialog dismisses on a
     * button click.
     */
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null

    class Builder {
        private val args = Bundle()

        fun setMessage(message: String) = apply { args.putString("message", message) }
        fun setGravity(gravity: Int) = apply { args.putInt("gravity", gravity) }
        fun setTextSize(size: Float) = apply { args.putFloat("textSize", size) }
        fun setPositiveText(text: String) = apply { args.putString("positive", text) }
        fun setNegativeText(text: String) = apply { args.putString("negative", text) }
        fun setButtonBackground(resId: Int) = apply { args.putInt("buttonBackground", resId) }
        /**
         * A dialog made with the plain constructor has no arguments, and the !! in onCreateDialog
         * then throws.
         */
        fun build() = SimpleDialog().apply { arguments = args }
    }

    fun setPositiveClickListener(listener: DialogInterface.OnClickListener) {
        positiveListener = listener
    }

    fun setNegativeClickListener(listener: DialogInterface.OnClickListener) {
        negativeListener = listener
    }

    fun show(manager: FragmentManager) = show(manager, "SimpleDialog")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments!!
        val message = TextView(requireContext()).apply {
            text = args.getString("message")
            // An unset gravity reads as 0, and text size falls back to 16 sp; the padding is in
            // pixels.
            gravity = args.getInt("gravity")
            setTextSize(TypedValue.COMPLEX_UNIT_SP, args.getFloat("textSize", 16f))
            setPadding(48, 48, 48, 24)
        }
        return AlertDialog.Builder(requireContext())
            .setView(message)
            .setPositiveButton(args.getString("positive")) { dialog: DialogInterface, which: Int -> positiveListener?.onClick(dialog, which) }
            .setNegativeButton(args.getString("negative")) { dialog: DialogInterface, which: Int -> negativeListener?.onClick(dialog, which) }
            .create()
    }

    override fun onStart() {
        super.onStart()
        val background = arguments!!.getInt("buttonBackground")
        val dialog = dialog as AlertDialog
        // 0 means no background was given, so the buttons keep the theme's look.
        if (background != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
                setBackgroundResource(background)
                setTextColor(Color.WHITE)
            }
        }
    }
}
