/*
 * Loads cl_config.properties from the app assets into one Properties instance on the first call
 * and returns that same instance on later calls.
 */
package com.dratetia.support.config;

import com.dratetia.garbageclassification.app.CustomApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app settings of assets/cl_config.properties, loaded once and shared.
 */
public class CLProperties {
    private static Properties properties;

    public static synchronized Properties getTSSProperty() {
        if (properties == null) {
            properties = new Properties();
            // A read failure is swallowed; the empty or partial set stays cached and is not
            // reloaded.
            try (InputStream in = CustomApplication.appContext.getAssets().open("cl_config.properties")) {
                properties.load(in);
            } catch (Exception ignore) {
            }
        }
        return properties;
    }
}
