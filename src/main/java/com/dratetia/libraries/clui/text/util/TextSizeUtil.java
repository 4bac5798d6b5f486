package com.dratetia.libraries.clui.text.util;

import android.content.Context;
import android.util.TypedValue;

public class TextSizeUtil {
    /**
     * sp by font level (rows) and text level (columns).
     */
    private static final int[][] SIZES = {
            {12, 14, 16, 18},
            {14, 16, 18, 20},
            {16, 18, 20, 22},
    };

    /**
     * The size in px, or 0 when either level is out of range.
     */
    public static float getTextSize(Context context, int fontLevel, int textLevel) {
        // Columns are checked against row 0, so every row must have the same length.
        if (fontLevel < 0 || fontLevel >= SIZES.length || textLevel < 0 || textLevel >= SIZES[0].length) {
            return 0;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SIZES[fontLevel][textLevel],
                context.getResources().getDisplayMetrics());
    }
}
