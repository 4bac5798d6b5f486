/*
 * Clears InputMethodManager's private view fields by reflection when they point at views of the
 * given activity, so the manager stops holding them.
 */
package com.dratetia.support.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class ContextUtils {

    /**
     * Drops the views of a destroyed activity that InputMethodManager still holds.
     */
    public static void release(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Each field is tried alone; a field absent on this platform version or blocked from
        // reflection throws and is skipped.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // Views owned by another context are left in place.
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable ignore) {
            }
        }
    }
}
