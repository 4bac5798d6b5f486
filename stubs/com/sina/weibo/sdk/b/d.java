package com.sina.weibo.sdk.b;

/**
 * Stand-in for the Weibo SDK's access token; a() tells whether it is set and not expired (under the shrunk name the app calls).
 */
public class d {
    String token = "";
    long expiresAt;

    public d() {
    }

    public boolean a() {
        return !token.isEmpty() && System.currentTimeMillis() < expiresAt;
    }
}
