/*
 * Reuses one Dialog for three states by switching the progress bar and the text. A notice posts a
 * delayed dismiss on the TextView. Each new show cancels any pending dismiss first, so an earlier
 * notice's timer cannot close a loading message shown after it.
 */
package com.dratetia.module.feedback.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratetia.module.feedback.R;

/**
 * A small dialog: a loading message, or a failure / no-content notice that closes by itself.
 */
public class TipDialog extends Dialog {
    /**
     * How long, in milliseconds, a failure or empty notice stays up before it closes itself.
     */
    private static final long NOTICE_MILLIS = 1500;
    private final ProgressBar progress;
    private final TextView text;
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public TipDialog(Context context) {
        super(context);
        setContentView(R.layout.clfb_dialog_loading);
        progress = findViewById(R.id.clfb_dialog_progress);
        text = findViewById(R.id.clfb_dialog_text);
    }

    public void showLoading(String message) {
        show(message, true);
    }

    public void showFailure() {
        show(getContext().getString(R.string.clfb_load_failed), false);
    }

    public void showEmpty() {
        show(getContext().getString(R.string.clfb_no_content), false);
    }

    private void show(String message, boolean loading) {
        // Without this line, a timer from an earlier notice could close the dialog while it shows
        // something newer.
        text.removeCallbacks(autoDismiss);
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        text.setText(message);
        // A loading message cannot be cancelled with the back key; the notices can.
        setCancelable(!loading);
        show();
        if (!loading) {
            text.postDelayed(autoDismiss, NOTICE_MILLIS);
        }
    }

    @Override
    public void dismiss() {
        // This guard lets the delayed runnable fire safely after the dialog has already been
        // closed by hand or by the user.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
