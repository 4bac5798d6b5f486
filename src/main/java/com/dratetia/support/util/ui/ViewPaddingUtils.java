/*
 * Widens a view's touch area by installing a TouchDelegate on its direct parent, posted so the hit
 * rect is read from the view's laid-out bounds.
 */
package com.dratetia.support.util.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class ViewPaddingUtils {

    /**
     * Enlarges the touch area of the view by the given amounts, without changing its layout.
     */
    public static void expand(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                // Left and top grow outward by subtraction; e.g. a hit rect of (10,10,50,50) with
                // 8 on every side becomes (2,2,58,58).
                rect.left -= left;
                rect.top -= top;
                rect.right += right;
                rect.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
