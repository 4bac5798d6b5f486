/*
 * A DialogFragment that shows a message. show and dismiss both run their fragment transactions at
 * once through executePendingTransactions, so a dismiss right after show finds the dialog already
 * added. Both allow state loss, so they do not throw when called after the host has saved its
 * state.
 */
package com.dratetia.module.feedback.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dratetia.module.feedback.R;

/**
 * A progress message that cannot be cancelled; dismiss takes effect at once.
 */
public class LoadingDialog extends DialogFragment {
    private String message;
    private TextView text;

    /**
     * Set in the constructor, so back presses and outside taps never close it; only dismiss does.
     */
    public LoadingDialog() {
        setCancelable(false);
    }

    /**
     * The message is stored so that one set before the view exists is shown in onCreateView. After
     * that, the TextView is updated directly.
     */
    public void setMessage(String message) {
        this.message = message;
        if (text != null) {
            text.setText(message);
        }
    }

    public void show(FragmentManager manager) {
        manager.beginTransaction().add(this, "LoadingDialog").commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clfb_dialog_loading, container, false);
        text = view.findViewById(R.id.clfb_dialog_text);
        text.setText(message);
        return view;
    }

    @Override
    public void dismiss() {
        // Returns quietly when the fragment is not attached, for example when dismiss comes before
        // show or is called twice. The manager is read first because dismissing detaches the
        // fragment from it.
        if (getFragmentManager() == null) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        dismissAllowingStateLoss();
        manager.executePendingTransactions();
    }
}
