package com.dratetia.module.feedback.util;

import com.dratetia.module.feedback.model.FeedbackConfig;

/**
 * The server's feedback settings. This app has no source for them, so the screens fall back to
 * the user role (FeedbackGlobals.userRole).
 */
public class ConfigManager {

    /**
     * This always returns null, so every caller takes its fallback path.
     */
    public static FeedbackConfig getConfig() {
        return null;
    }
}
