/*
 * A synchronized getInstance builds the singleton once per process from the application context.
 * Its constructor reads device_uuid or generates and stores a new one, and getUuid returns that
 * parsed value.
 */
package com.dratetia.support.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * One random device id, stored in the default preferences on first use.
 */
public class UuidFactory {
    private static final String PREFS_DEVICE_UUID = "device_uuid";
    private static UuidFactory instance;
    private final UUID uuid;

    private UuidFactory(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = prefs.getString(PREFS_DEVICE_UUID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            // apply writes asynchronously, but this process already uses the value in memory.
            prefs.edit().putString(PREFS_DEVICE_UUID, stored).apply();
        }
        // A stored value that is not a valid UUID string makes fromString throw.
        uuid = UUID.fromString(stored);
    }

    public static synchronized UuidFactory getInstance(Context context) {
        if (instance == null) {
            instance = new UuidFactory(context.getApplicationContext());
        }
        return instance;
    }

    public UUID getUuid() {
        return uuid;
    }
}
