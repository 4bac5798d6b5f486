/*
 * Base activity that sets up a screen in a fixed order: the pre-content hook, then the layout,
 * then the toolbar, then the view setup. Subclasses supply the layout id and the view setup. The
 * toolbar is looked up by the id clpm_title_bar, and its navigation button closes the screen.
 * setTitle is routed to that toolbar instead of the window title.
 */
package com.dratetia.support.photomaster.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.RestrictTo;

import com.dratetia.libraries.clui.BaseActivity;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.photomaster.R;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class BaseToolbarActivity extends BaseActivity implements View.OnClickListener {

    protected ClToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so subclasses can change the window before any content
        // exists.
        beforeSetContent();

        int layoutId = getLayoutId();
        // A zero id skips setContentView, so the toolbar lookup only finds content a subclass set
        // up itself.
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        // Null when the layout has no clpm_title_bar view; setTitle then does nothing.
        toolbar = findViewById(R.id.clpm_title_bar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Runs last, so subclasses can rely on both the content and the toolbar being ready.
        setupViews();
    }

    /**
     * show soft keyboard
     */
    public void showKeyBoard(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    /**
     * 设置 title
     */
    @Override
    public void setTitle(CharSequence title) {
        // The window title is never set, so with no toolbar the title is dropped.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Empty default, so subclasses can register this activity as a click listener and handle only
     * the views they care about.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 在 setContentView 之前调用
     */
    protected void beforeSetContent() {
    }

    /**
     * 检查界面是否结束：界面正在结束，或（API 17 及以上）已被销毁时返回 true
     */
    public final boolean isFinishingOrDestroyed() {
        boolean isRecycled = isFinishing();
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRecycled = isRecycled || isDestroyed();
        }
        return isRecycled;
    }

    /**
     * return layout resource id.
     *
     * @return layout resource id.
     */
    protected abstract int getLayoutId();

    /**
     * setup views for activity
     */
    protected abstract void setupViews();

}
