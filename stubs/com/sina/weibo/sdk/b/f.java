package com.sina.weibo.sdk.b;

/**
 * Stand-in for the Weibo SDK's auth listener: token, cancel, error (under the shrunk name the app calls).
 */
public interface f {
    void a(d token);

    void a();

    void a(g error);
}
