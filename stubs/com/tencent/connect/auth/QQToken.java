package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's token holder: the login's open id once set.
 */
public class QQToken {
    String openId;

    public QQToken(String appId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
