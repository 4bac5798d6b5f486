/*
 * A ClickableSpan that carries a target, a raw text and a name, all set through setters after
 * construction. It can recolor its text and reports clicks, with the target, to an
 * OnLinkClickListener.
 */
package com.dratetia.libraries.clui.text.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.dratetia.libraries.clui.text.span.listener.OnLinkClickListener;

/**
 * A clickable name or link text; a color of 0 keeps the text color.
 */
public class ClickableTextSpan extends ClickableSpan {
    private final int color;
    private String target;
    private String rawText;
    private String name;
    private OnLinkClickListener listener;

    public ClickableTextSpan() {
        this(0);
    }

    public ClickableTextSpan(int color) {
        this.color = color;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public String getRawText() {
        return rawText;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        // Without a call to super, this neither underlines nor applies the link color, and a color
        // of 0 leaves the paint as it is.
        if (color != 0) {
            paint.setColor(color);
        }
    }

    @Override
    public void onClick(@NonNull View widget) {
        // With no listener, a click does nothing. The target passed on is null if setTarget was
        // never called.
        if (listener != null) {
            listener.onLinkClick(widget, target);
        }
    }
}
