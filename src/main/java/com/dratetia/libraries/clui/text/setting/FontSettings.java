package com.dratetia.libraries.clui.text.setting;

import android.content.Context;
import android.preference.PreferenceManager;

public class FontSettings {

    /**
     * The font level the user chose, or -1 when none is stored.
     */
    public static int getFontLevel(Context context) {
        // -1 is outside TextSizeUtil's rows, so it yields a size of 0 there.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_level", -1);
    }
}
