package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.a.i;

/**
 * Stand-in for the Weibo SDK's share handler: sends the text to the Weibo app as ACTION_SEND and reads its answer (extra _weibo_resp_errcode: 0 ok, 1 cancel); without Weibo the activity's callback gets a failure (under the shrunk name the app calls).
 */
public class b_2 {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public void a() {
    }

    public void a(Intent intent, a_2 callback) {
        int code = intent.getIntExtra("_weibo_resp_errcode", -1);
        if (code == 0) {
            callback.a();
        } else if (code == 1) {
            callback.b();
        } else {
            callback.c();
        }
    }

    public void a(i message, boolean clientOnly) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, message.a == null ? "" : message.a.g);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (activity instanceof a_2) {
                ((a_2) activity).c();
            }
            return;
        }
        activity.startActivity(intent);
    }
}
