/*
 * Fragment base with a liveness check and soft-keyboard helpers. Each helper does nothing when the
 * fragment has no context or the input method service cannot be obtained.
 */
package com.dratetia.garbageclassification.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.dratetia.support.core.utils.LifecycleUtils

abstract class BaseFragment : Fragment() {
    fun isFragmentValid(): Boolean {
        return LifecycleUtils.isAlive(this)
    }

    protected fun showKeyboard(edittext: View) {
        (context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(edittext,
            0)
    }

    /**
     * 隐藏键盘
     */
    protected fun hideKeyboardView(view: View) {
        (context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            view.windowToken,
            0
        )
    }

    /**
     * 隐藏软键盘
     */
    protected fun hideKeyboard() {
        // Returns early when the fragment is detached or nothing in the activity has focus,
        // because the keyboard is hidden through the focused view's window token.
        val view = (activity?.currentFocus ?: return)
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            view.windowToken,
            0
        )
    }
}
