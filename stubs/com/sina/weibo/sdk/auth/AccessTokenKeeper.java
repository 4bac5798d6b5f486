package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Weibo SDK's token keeper, over the preferences file weibo_token.
 */
public class AccessTokenKeeper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE);
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.token = prefs(context).getString("access_token", "");
        token.expiresAt = prefs(context).getLong("expires_at", 0);
        return token;
    }

    /**
     * Keeps token and expiry only; the Weibo SDK also keeps uid and refresh token.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit().putString("access_token", token.token).putLong("expires_at", token.expiresAt).apply();
    }
}
