package com.sina.weibo.sdk;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK's SDK entry, which installs the app's auth info; with no Weibo server here it keeps
 * nothing.
 */
public class WbSdk {

    public static void install(android.content.Context context, AuthInfo info) {
    }
}
