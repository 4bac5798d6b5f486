package com.sina.weibo.sdk.a;

/**
 * Stand-in for the Weibo SDK's message: a text, b image (under the shrunk name the app calls).
 */
public class i {
    public f a;
    public b_2 b;

    public i() {
    }
}
