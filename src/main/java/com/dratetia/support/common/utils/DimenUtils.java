package com.dratetia.support.common.utils;

import android.content.res.Resources;

/**
 * dp to px with the system density, so static initialisers can call it without a Context.
 */
public class DimenUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float dip2pxF(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
