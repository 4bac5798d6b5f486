/*
 * Static helpers for short toasts shown in the middle of the screen. One is a plain text toast
 * that is shown only on the main thread. The other inflates a caller-given layout, puts the
 * message into the text view found by id, and returns the toast.
 */
package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示语打印帮助类
 */
public class ToastUtil {

    public static void showToast(Context context, String value) {
        //判断是否是主线程
        if(Thread.currentThread() != Looper.getMainLooper().getThread())
            return;
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, value, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }
    public static Toast showCustomToast(Context context, String value,
            int layoutID, int messageID) {
        if (context == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(layoutID, null);
        TextView msg = (TextView) view.findViewById(messageID);
        msg.setText(TextUtils.isEmpty(value) ? "" : value);

        // A null message becomes "" here; the custom view set on the next lines replaces the
        // default text view.
        Toast toast = Toast.makeText(context, value == null ? "" : value, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);

        toast.show();
        return toast;
    }


}
