/*
 * Callback that the clickable spans call with the clicked view and their url or target.
 */
package com.dratetia.libraries.clui.text.span.listener;

import android.view.View;

public interface OnLinkClickListener {
    void onLinkClick(View widget, String target);
}
