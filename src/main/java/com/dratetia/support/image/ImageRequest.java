/*
 * Carries one image load for ImageLoader: the url, an optional view and Glide target, a
 * placeholder resource and a cache mode, copied from a mutable builder into final package-visible
 * fields.
 */
package com.dratetia.support.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.request.target.SimpleTarget;
import com.dratetia.support.imageloader.CallbackMessage;

public class ImageRequest {
    final String url;
    final ImageView imageView;
    final SimpleTarget<Drawable> target;
    /**
     * 0 means no placeholder; ImageLoader only sets a nonzero resource.
     */
    final int placeholder;
    /**
     * Left null unless set; ImageLoader treats null as cached.
     */
    final CallbackMessage callbackMessage;

    /**
     * The fields are copied at build, so changing the builder afterwards does not affect this
     * request.
     */
    private ImageRequest(ImageRequestBuilder builder) {
        url = builder.url;
        imageView = builder.imageView;
        target = builder.target;
        placeholder = builder.placeholder;
        callbackMessage = builder.callbackMessage;
    }

    public static class ImageRequestBuilder {
        private String url;
        private ImageView imageView;
        private SimpleTarget<Drawable> target;
        private int placeholder;
        private CallbackMessage callbackMessage;

        public ImageRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public ImageRequestBuilder imageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public ImageRequestBuilder into(SimpleTarget<Drawable> target) {
            this.target = target;
            return this;
        }

        public ImageRequestBuilder placeholder(@DrawableRes int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public ImageRequestBuilder callbackMessage(CallbackMessage callbackMessage) {
            this.callbackMessage = callbackMessage;
            return this;
        }

        /**
         * Resets placeholder and cache mode to their unset values but keeps url, view and target;
         * called after placeholder, it discards that placeholder.
         */
        public ImageRequestBuilder defaultOptions() {
            placeholder = 0;
            callbackMessage = null;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
