package com.sina.weibo.sdk.b.a;

import android.app.Activity;

import com.sina.weibo.sdk.b.f;
import com.sina.weibo.sdk.b.g;

/**
 * Stand-in for the Weibo SDK's single sign-on handler. Signing on needs the Weibo SDK and server, which are not here, so it always reports an error (under the shrunk name the app calls).
 */
public class a_2 {

    public a_2(Activity activity) {
    }

    public void a(f listener) {
        listener.a(new g("-1", "Weibo sign-on is not available"));
    }
}
