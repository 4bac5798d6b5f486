package com.sina.weibo.sdk.b;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's auth info: app key, redirect url and scope (under the shrunk name the app calls);
 * with no Weibo server here nothing reads them.
 */
public class b_2 {

    public b_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
