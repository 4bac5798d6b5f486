/*
 * Extends LinkMovementMethod so that a touch on any ClickableSpan is consumed, and the first span
 * found is clicked when the finger lifts. Callers share one lazily created instance.
 * handleTouchEvent is public, so a caller can test a touch without the fallback to the parent.
 */
package com.dratetia.libraries.clui.text.movement;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Clicks the span under the finger when it is lifted.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static LinkTouchMovementMethod instance;

    public static LinkTouchMovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only touches that miss every ClickableSpan fall through to LinkMovementMethod.
        return handleTouchEvent(widget, buffer, event) == 1 || super.onTouchEvent(widget, buffer, event);
    }

    /**
     * 1 when a span is under the touch, else 0.
     */
    public int handleTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return 0;
        }
        // Converts view coordinates to layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return 0;
        }
        // Down and move events over a span are consumed but do nothing; the click fires only on
        // up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            spans[0].onClick(widget);
        }
        return 1;
    }
}
