package com.sina.weibo.sdk.b;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Weibo SDK's token keeper, over the preferences file weibo_token (under the shrunk name the app calls).
 */
public class a_2 {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE);
    }

    public static d a(Context context) {
        d token = new d();
        token.token = prefs(context).getString("access_token", "");
        token.expiresAt = prefs(context).getLong("expires_at", 0);
        return token;
    }

    public static void a(Context context, d token) {
        prefs(context).edit().putString("access_token", token.token).putLong("expires_at", token.expiresAt).apply();
    }
}
