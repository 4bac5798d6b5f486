package com.sina.weibo.sdk.b;

/**
 * Stand-in for the Weibo SDK's error: a() message, b() numeric code (under the shrunk name the app calls).
 */
public class g {
    private final String code;
    private final String message;

    public g(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return message;
    }

    public String b() {
        return code;
    }
}
