package com.sina.weibo.sdk;


/**
 * Stand-in for the Weibo SDK's SDK entry, which installs the app's auth info (under the shrunk name the app calls);
 * with no Weibo server here it keeps nothing.
 */
public class b_2 {

    public static void a(android.content.Context context, com.sina.weibo.sdk.b.b_2 info) {
    }
}
