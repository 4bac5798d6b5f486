/*
 * A dialog that builds its own layout of a spinner beside a text view. show(String) sets the text
 * and then shows it. Because it is not cancelable, whoever shows it must dismiss it.
 */
package com.dratetia.support.photomaster.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress spinner with an optional message; it cannot be cancelled.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Back presses and outside taps do not close it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(30, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void show(String message) {
        // Set before showing, so the message appears at once; plain show() keeps whatever text was
        // set last.
        messageView.setText(message);
        show();
    }
}
