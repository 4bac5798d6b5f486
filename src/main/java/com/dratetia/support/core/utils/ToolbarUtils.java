package com.dratetia.support.core.utils;

import android.app.Activity;
import android.graphics.Color;

import androidx.annotation.Nullable;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.common.utils.StatusBarUtils;

public class ToolbarUtils {

    /**
     * Lets the activity draw under a transparent status bar; the toolbar pads itself by the
     * status-bar height.
     */
    public static void adjustForStatusBar(@Nullable Activity activity, ClToolbar toolbar) {
        // A null activity, for example from a detached fragment, leaves the window unchanged.
        if (activity == null) {
            return;
        }
        // A transparent color also sets the layout-fullscreen flags, so content starts at the top
        // edge.
        StatusBarUtils.setStatusBarColor(activity, Color.TRANSPARENT);
    }
}
