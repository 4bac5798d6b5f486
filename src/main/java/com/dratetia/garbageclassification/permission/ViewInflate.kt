/*
 * Inflates a layout with this group as parent, which supplies its layout params; attaching to the
 * group is off by default.
 */
package com.dratetia.garbageclassification.permission

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
