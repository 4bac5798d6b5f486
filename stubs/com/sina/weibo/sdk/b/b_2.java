package com.sina.weibo.sdk.b;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's auth info: app key, redirect url and scope (under the shrunk name the app calls).
 */
public class b_2 {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public b_2(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
