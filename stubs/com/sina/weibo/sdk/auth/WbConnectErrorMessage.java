package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's error: a message and a numeric code.
 */
public class WbConnectErrorMessage {
    private final String code;
    private final String message;

    public WbConnectErrorMessage(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getErrorCode() {
        return code;
    }
}
