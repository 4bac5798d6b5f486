package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's access token; isSessionValid() tells whether it is set and not expired.
 */
public class Oauth2AccessToken {
    String token = "";
    long expiresAt;

    public Oauth2AccessToken() {
    }

    public boolean isSessionValid() {
        return !token.isEmpty() && System.currentTimeMillis() < expiresAt;
    }
}
