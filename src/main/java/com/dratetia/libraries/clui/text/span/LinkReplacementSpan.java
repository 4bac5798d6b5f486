/*
 * A ReplacementSpan that draws a drawable in place of the spanned characters, sized by the
 * drawable's bounds. A null drawable takes no width and draws nothing.
 */
package com.dratetia.libraries.clui.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws the web icon in place of the character inserted before a link.
 */
public class LinkReplacementSpan extends ReplacementSpan {
    private final Drawable drawable;

    public LinkReplacementSpan(@Nullable Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // The width comes from bounds set before the span is used. fm is left untouched, so the
        // line keeps the text's height.
        return drawable == null ? 0 : drawable.getBounds().width();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        // Aligns the drawable's bottom with the line's bottom: with bottom 60 and a bounds height
        // of 40, drawing starts at y 20.
        canvas.translate(x, bottom - drawable.getBounds().height());
        drawable.draw(canvas);
        canvas.restore();
    }
}
