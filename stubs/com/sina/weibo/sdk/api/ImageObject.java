package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK's image object.
 */
public class ImageObject {
    public Bitmap bitmap;

    public ImageObject() {
    }

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
