/*
 * A horizontal bar with a square icon and white message text. setLevel picks the bar's background
 * from a three-entry table, clamping the level into range. The constructor calls setLevel(0), so
 * the bar has a background before any caller sets one.
 */
package com.dratetia.support.photomaster.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon and a message; the level (0 info, 1 warning, 2 error) picks the colors.
 */
public class HintBar extends LinearLayout {
    /**
     * ARGB colours with alpha 0xCC, indexed by level.
     */
    private static final int[] BACKGROUNDS = {0xCC2B6AAF, 0xCCE8A317, 0xCCD93025};
    private final ImageView icon;
    private final TextView message;

    public HintBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding here and the 32×32 icon size are in raw pixels.
        setPadding(24, 12, 24, 12);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(32, 32));
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setPadding(16, 0, 0, 0);
        addView(message);
        setLevel(0);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setLevel(int level) {
        // Clamps into the table: level -1 uses entry 0, level 7 uses entry 2.
        int color = BACKGROUNDS[Math.max(0, Math.min(level, BACKGROUNDS.length - 1))];
        setBackgroundColor(color);
        // The icon background is white at every level; only the bar colour changes.
        icon.setBackgroundColor(Color.WHITE);
    }
}
