/*
 * Reads the cached location fields through PrefsUtils as strings, passing an empty string as each
 * default.
 */
package com.dratetia.support.location;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dratetia.support.prefs.PrefsUtils;

/**
 * The last location, as cached in the default preferences under pre_location_*.
 */
public class LocationCache {

    /**
     * Latitude and longitude are kept as text; callers parse them and must handle the empty
     * default.
     */
    public static String getLatitude(Context context) {
        return PrefsUtils.getString(context, "pre_location_lat", "");
    }

    public static String getLongitude(Context context) {
        return PrefsUtils.getString(context, "pre_location_lng", "");
    }

    public static String getGaodCityCode(Context context) {
        return PrefsUtils.getString(context, "pre_location_city_code", "");
    }

    public static String getCity(Context context) {
        return PrefsUtils.getString(context, "pre_location_city", "");
    }

    public static String getAddress(Context context) {
        return PrefsUtils.getString(context, "pre_location_address", "");
    }

    /**
     * Exposes any other key with a caller-chosen default, which may be null.
     */
    public static String getString(Context context, String key, @Nullable String def) {
        return PrefsUtils.getString(context, key, def);
    }
}
