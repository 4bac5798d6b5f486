/*
 * Scans spannable text for bracketed names. For each name with a matching PNG in the emoji folder,
 * it lays an ImageSpan over the text, loading the image through the shared TextImageLoader.
 */
package com.dratetia.libraries.clui.text.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.dratetia.libraries.clui.text.TextImageLoader;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHandler {
    /**
     * Matches [name] where the name is one or more characters other than brackets and slash, so
     * [a/b] is not matched.
     */
    private static final Pattern EMOJI = Pattern.compile("\\[([^\\[\\]/]+)]");

    /**
     * Turns each [name] whose name.png exists in the emoji folder into an image of emojiSize px
     * (the drawable's own size when 0). Runs first in RichTextView.setText.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, boolean textOnly) {
        // The loader gets the context even when textOnly skips all image work.
        TextImageLoader.getInstance().setContext(context);
        if (textOnly) {
            return;
        }
        String root = EmojiFiles.getRootPath(context);
        Matcher matcher = EMOJI.matcher(text);
        while (matcher.find()) {
            String file = matcher.group(1) + ".png";
            // A name with no file behind it stays plain text.
            if (!new File(root + file).isFile()) {
                continue;
            }
            Drawable drawable = TextImageLoader.getInstance().loadDrawable(file);
            // An emojiSize of 48 gives a 48 by 48 box, while 0 keeps the drawable's intrinsic
            // size.
            int width = emojiSize > 0 ? emojiSize : drawable.getIntrinsicWidth();
            int height = emojiSize > 0 ? emojiSize : drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
            // The span covers the brackets too, so the whole [name] is drawn as the image while
            // its characters stay in the text.
            text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
