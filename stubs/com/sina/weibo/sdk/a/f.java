package com.sina.weibo.sdk.a;

/**
 * Stand-in for the Weibo SDK's text object: g text, d_3 title, a description (under the shrunk name the app calls).
 */
public class f {
    public String g;
    public String d_3;
    public String a;

    public f() {
    }
}
