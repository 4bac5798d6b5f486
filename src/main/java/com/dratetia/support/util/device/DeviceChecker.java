/*
 * Matches a name against Build.MANUFACTURER ignoring case; a null name throws
 * NullPointerException.
 */
package com.dratetia.support.util.device;

import android.os.Build;

public class DeviceChecker {

    public static boolean isManufacturer(String manufacturer) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
