package com.tencent.open;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/**
 * Stand-in for the QQ SDK's web dialog: tells the user to install QQ, with the page address.
 */
public class TDialog extends Dialog {

    public TDialog(Context context, String action, String url, IUiListener listener, QQToken token) {
        super(context);
        TextView message = new TextView(context);
        message.setPadding(40, 40, 40, 40);
        message.setText("请先安装QQ\n" + url);
        setContentView(message);
    }
}
