package com.dratetia.support.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Stand-in for the push service, which cannot be had here: it delivers what the service delivers
 * to a device, through this receiver declared in the manifest. ACTION_TOKEN (extras "token" and
 * "code") stores push_token and push_type where PushUtil reads them and hands the token to the
 * app's listener; ACTION_CLICK (extra "content") is a click on a notification with that content.
 */
public class PushServiceReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.dratetia.support.push.TOKEN";
    public static final String ACTION_CLICK = "com.dratetia.support.push.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushListener listener = PushUtil.getInstance().getListener();
        if (ACTION_TOKEN.equals(intent.getAction())) {
            String token = intent.getStringExtra("token");
            int code = intent.getIntExtra("code", 0);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("push_token", token).putInt("push_type", code).apply();
            if (listener != null) {
                listener.onTokenReceived(code, token);
            }
        } else if (ACTION_CLICK.equals(intent.getAction()) && listener != null) {
            listener.onNotificationMessageClicked(intent.getStringExtra("content"));
        }
    }
}
