package com.dratetia.libraries.clui.text.span.helper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.dratetia.libraries.clui.text.TextImageLoader;
import com.dratetia.libraries.clui.text.span.LinkReplacementSpan;
import com.dratetia.libraries.clui.text.span.LinkUrlSpan;
import com.dratetia.libraries.clui.text.span.listener.OnLinkClickListener;

public class UrlSpanHelper {

    /**
     * Marks [start, end) of the text as it was before this pass's icons as a link and inserts one
     * icon character before it.
     *
     * @return the number of icon characters inserted in the text so far
     */
    public static int applyUrlSpan(SpannableStringBuilder text, int start, int end, OnLinkClickListener listener,
                                   int textSize, String url) {
        LinkUrlSpan span = new LinkUrlSpan(url);
        span.setOnLinkClickListener(listener);
        // Each earlier icon added one character, so offsets in the original text shift by their
        // count. E.g. with two icons already present, start 10 becomes 12.
        int offset = text.getSpans(0, text.length(), LinkReplacementSpan.class).length;
        start += offset;
        end += offset;
        text.insert(start, " ");
        text.setSpan(new LinkReplacementSpan(TextImageLoader.getInstance().getWebIconDrawable(textSize)),
                start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The link starts after the inserted icon character, hence +1 at both ends.
        text.setSpan(span, start + 1, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text.getSpans(0, text.length(), LinkReplacementSpan.class).length;
    }
}
