/*
 * A ClickableSpan holding a fixed url. On a click it passes the url and the clicked view to an
 * optional OnLinkClickListener. LinkUrlSpan builds on it.
 */
package com.dratetia.libraries.clui.text.span;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.dratetia.libraries.clui.text.span.listener.OnLinkClickListener;

public class UrlClickSpan extends ClickableSpan {
    private final String url;
    private OnLinkClickListener listener;

    public UrlClickSpan(String url) {
        this.url = url;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // With no listener set, a click is ignored; the default ClickableSpan styling still
        // applies.
        if (listener != null) {
            listener.onLinkClick(widget, url);
        }
    }
}
