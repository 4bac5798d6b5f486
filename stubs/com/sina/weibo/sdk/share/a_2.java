package com.sina.weibo.sdk.share;

/**
 * Stand-in for the Weibo SDK's share result callback: a() success, b() cancel, c() failure (under the shrunk name the app calls).
 */
public interface a_2 {
    void a();

    void b();

    void c();
}
