package com.sina.weibo.sdk.a;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK's image object (under the shrunk name the app calls).
 */
public class b_2 {
    public Bitmap bitmap;

    public b_2() {
    }

    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
