/*
 * Builds the shared frame of a feedback screen in onCreate: the subclass's layout, a toolbar whose
 * navigation button finishes the activity, and a tip dialog. The tip dialog is dismissed again in
 * onDestroy.
 */
package com.dratetia.module.feedback;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.module.feedback.widget.TipDialog;

/**
 * Base of the feedback screens: the layout, its toolbar (navigation closes the screen) and a tip
 * dialog for loading and failures.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ClToolbar toolbar;
    protected TipDialog tipDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Each subclass layout must contain a ClToolbar with id navigationBar. Otherwise the
        // lookup yields null and the next call throws.
        toolbar = findViewById(R.id.navigationBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tipDialog = new TipDialog(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sends titles to the toolbar instead of the window title.
        toolbar.setTitle(title);
    }

    protected boolean isActivityFinished() {
        // Lets subclasses drop callbacks that arrive after the screen has closed.
        return isFinishing() || isDestroyed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving its activity window.
        tipDialog.dismiss();
    }
}
