/*
 * Reads one string from the app's default shared preferences, returning def when the key is
 * absent.
 */
package com.dratetia.support.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

public class PrefsUtils {

    public static String getString(Context context, String key, @Nullable String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }
}
