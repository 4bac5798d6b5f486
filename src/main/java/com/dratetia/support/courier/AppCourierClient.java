package com.dratetia.support.courier;

import android.content.Context;

import java.util.List;

/**
 * What the host app provides to the modules.
 */
public interface AppCourierClient {
    /**
     * The app registers its implementation through Courier.registerClient for modules to look up.
     */
    void openUrl(Context context, String url, String title);

    String getFeedbackPhone();

    List<String> getCarNumber();
}
