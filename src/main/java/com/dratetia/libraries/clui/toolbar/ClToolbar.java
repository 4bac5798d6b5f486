/*
 * A frame layout that wraps an AppCompat Toolbar configured from styled attributes: background,
 * navigation icon, title appearance, centred title, bottom divider and status-bar resize. The
 * constructor reads the attributes into fields, and setupToolbar then builds the inner toolbar
 * from them. Every later forwarding call relies on that toolbar existing, and it is not created in
 * edit mode. When centred titles are on, titles go into an extra TextView placed inside the
 * toolbar with horizontal-centre gravity, not into the toolbar's own title.
 */
package com.dratetia.libraries.clui.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.dratetia.libraries.clui.R;
import com.dratetia.support.common.utils.DimenUtils;

public class ClToolbar extends FrameLayout {

    protected Toolbar toolbar;
    private TextView middleTitleView;
    private View divider;
    /**
     * Resource ids read from attributes; 0 means the attribute was not set.
     */
    private int backgroundResId;
    private int navigationIconResId;
    private boolean hideNavigationIcon;
    private int titleAppearanceResId;
    private boolean centerTitle;
    private boolean showDivider;
    private int dividerColorResId;
    /**
     * maxLines taken from the title text appearance; -1 when absent, and then no limit is applied.
     */
    private int titleMaxLines;

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Child params get the gravity that Toolbar.LayoutParams would give them, in the frame's own
        // params type, which its layout pass needs.
        Toolbar.LayoutParams converted = convertLayoutParams(p);
        LayoutParams frameParams = new LayoutParams(converted);
        frameParams.gravity = converted.gravity;
        return frameParams;
    }

    public ClToolbar(Context context) {
        this(context, null);
    }

    public ClToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.clToolbarStyle);
    }

    public ClToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClToolbar, defStyleAttr, 0);
        backgroundResId = a.getResourceId(R.styleable.ClToolbar_clToolBarBackground, 0);
        navigationIconResId = a.getResourceId(R.styleable.ClToolbar_clToolBarNavigationIcon, 0);
        hideNavigationIcon = a.getBoolean(R.styleable.ClToolbar_clToolBarHideNavigationIcon, false);
        titleAppearanceResId = a.getResourceId(R.styleable.ClToolbar_clToolBarTitleTextAppearance, 0);
        centerTitle = a.getBoolean(R.styleable.ClToolbar_clToolBarCenterTitle, false);
        showDivider = a.getBoolean(R.styleable.ClToolbar_clToolBarShowDivider, false);
        dividerColorResId = a.getResourceId(R.styleable.ClToolbar_clToolBarDividerColor, 0);
        // Reads maxLines from the title appearance style itself, separately from the toolbar
        // attributes above.
        TypedArray array = context.obtainStyledAttributes(titleAppearanceResId, new int[]{android.R.attr.maxLines});
        titleMaxLines = array.getInt(0, -1);
        array.recycle();
        // Resize defaults to true, so the status-bar height is added unless the attribute turns it
        // off.
        boolean resize = a.getBoolean(R.styleable.ClToolbar_clToolBarResize, true);
        a.recycle();
        // Must come last, because setupToolbar reads every field set above.
        setupToolbar(resize);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @SuppressLint("NewApi")
    protected void setupToolbar(boolean resize) {
        if (isInEditMode()) return;
        toolbar = new Toolbar(getContext());
        // Any id above 0 is treated as set; a drawable that fails to resolve leaves the toolbar
        // with no background.
        if (backgroundResId > 0) {
            Drawable background = ContextCompat.getDrawable(getContext(), backgroundResId);
            if (background != null) {
                // Bitmap backgrounds are stretched to fill the toolbar, with filtering and
                // dithering to smooth the scaling.
                if (background instanceof BitmapDrawable) {
                    ((BitmapDrawable) background).setDither(true);
                    ((BitmapDrawable) background).setFilterBitmap(true);
                    ((BitmapDrawable) background).setGravity(Gravity.FILL | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
                }

                // Before API 16 only setBackgroundDrawable exists, which is why the method carries
                // the NewApi suppression.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    toolbar.setBackgroundDrawable(background);
                } else {
                    toolbar.setBackground(background);
                }
            }
        }
        // The icon is set only when it is not hidden and an id was given.
        if (!hideNavigationIcon && navigationIconResId != 0) {
            setNavigationIcon(navigationIconResId);
        }
        int statusBarHeight = 0;
        if (resize && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The height comes from the platform's own status_bar_height dimension, looked up by
            // name.
            statusBarHeight = getResources().getDimensionPixelSize(getContext().getResources().getIdentifier("status_bar_height", "dimen", "android"));
        }
        int height = ViewCompat.getMinimumHeight(toolbar);
        // A fresh Toolbar may report no minimum height; 48 dp converted to pixels is used then.
        if (height == 0) {
            height = DimenUtils.dpToPx(48.0F);
        }
        // The toolbar extends under the status bar. With a status bar of 60 px and a height of 144
        // px, the content gets 60 px of extra top padding inside a 204 px toolbar.
        setToolbarPadding(statusBarHeight, statusBarHeight + height);
        addView(toolbar);
        // Added after the toolbar so the divider draws over its bottom edge.
        if (showDivider) {
            addDivider(getContext());
        }
    }

    private void addDivider(Context context) {
        if (divider == null) {
            divider = new View(context);
        }
        // Full width, 1 px tall, pinned to the bottom of the frame.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.gravity = Gravity.BOTTOM;
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(getResources().getColor(dividerColorResId));
        addView(divider);
    }

    /**
     * 设置标题栏下面的分隔线的显示与隐藏
     *
     * @param visibility 显示与隐藏
     */
    public void setDividerVisibility(int visibility) {
        // Does nothing when no divider was ever added, that is when showDivider was false.
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    public void setToolbarPadding(int top, int height) {
        // The frame's own padding is copied onto the toolbar, and the top gains the extra offset:
        // a frame top padding of 8 and a top of 60 give the toolbar 68. Height is the whole
        // toolbar height, padding included.
        toolbar.setPadding(getPaddingLeft(), getPaddingTop() + top,
                getPaddingRight(), getPaddingBottom());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        toolbar.setLayoutParams(layoutParams);
    }

    public void setMenuItemVisible(@IdRes int id, boolean visible) {
        Menu menu = toolbar.getMenu();
        // Ids not present in the menu are ignored.
        MenuItem menuItem = menu.findItem(id);
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    /**
     * The view is placed inside the inner toolbar, not in this frame.
     */
    public void addToolbarView(View view, int gravity) {
        addViewWithGravity(view, gravity);
    }

    public void inflateMenu(int resId) {
        toolbar.inflateMenu(resId);
    }

    public void setTitleMaxLine(int line) {
        // Affects only the centred title view, and only once setMiddleTitle has created it.
        if (middleTitleView != null) {
            middleTitleView.setMaxLines(line);
        }
    }

    public void setMiddleTitle(CharSequence title) {
        // The centred title view is created on the first call and reused afterwards. It uses the
        // title appearance when one is set, otherwise white 18 sp.
        if (middleTitleView == null) {
            middleTitleView = new TextView(getContext());
            middleTitleView.setEllipsize(TextUtils.TruncateAt.END);
            if (titleMaxLines > 0) {
                middleTitleView.setMaxLines(titleMaxLines);
            }
            if (titleAppearanceResId > 0) {
                middleTitleView.setTextAppearance(getContext(), titleAppearanceResId);
            } else {
                middleTitleView.setTextColor(Color.WHITE);
                middleTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            middleTitleView.setLayoutParams(lp);
            // The frame params set above are converted to Toolbar params through the margin
            // branch, which keeps wrap_content.
            addViewWithGravity(middleTitleView, lp.gravity);
        }
        middleTitleView.setText(title);
    }

    public void setMiddleTitleTextColor(@ColorInt int color) {
        if (middleTitleView != null) {
            middleTitleView.setTextColor(color);
        }
    }

    private void addViewWithGravity(View view, int gravity) {
        Toolbar.LayoutParams p;
        // Missing params become wrap_content, other types are converted, and Toolbar params are
        // used as they are. In every case the gravity is overwritten.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            p = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else if (!(lp instanceof Toolbar.LayoutParams)) {
            p = convertLayoutParams(lp);
        } else {
            p = (Toolbar.LayoutParams) lp;
        }
        p.gravity = gravity;
        toolbar.addView(view, p);
    }

    /**
     * Always returns new params. Checks run from the most specific type down, because
     * Toolbar.LayoutParams is an ActionBar.LayoutParams, which is a MarginLayoutParams. This order
     * lets each copy keep as much as its type carries, such as gravity and margins.
     */
    protected Toolbar.LayoutParams convertLayoutParams(ViewGroup.LayoutParams lp) {
        Toolbar.LayoutParams p;
        if (lp instanceof Toolbar.LayoutParams) {
            p = new Toolbar.LayoutParams((Toolbar.LayoutParams) lp);
        } else if (lp instanceof ActionBar.LayoutParams) {
            p = new Toolbar.LayoutParams((ActionBar.LayoutParams) lp);
        } else if (lp instanceof MarginLayoutParams) {
            p = new Toolbar.LayoutParams((MarginLayoutParams) lp);
        } else {
            p = new Toolbar.LayoutParams(lp);
        }
        return p;
    }

    public void setTitleTextColor(int color) {
        toolbar.setTitleTextColor(color);
    }

    public void setTitle(@StringRes int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        // centerTitle picks the target: the centred TextView, or the toolbar's built-in title.
        if (centerTitle) {
            setMiddleTitle(title);
        } else {
            toolbar.setTitle(title);
        }
    }

    public CharSequence getTitle() {
        // While centring, this returns null until a title has been set.
        return centerTitle ? (middleTitleView == null ? null : middleTitleView.getText()) : toolbar.getTitle();
    }

    public Drawable getNavigationIcon() {
        return toolbar.getNavigationIcon();
    }

    public void setSubTitle(CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    public void setSubTitleTextColor(int color) {
        toolbar.setSubtitleTextColor(color);
    }

    public void setSubtitleTextAppearance(int resId) {
        toolbar.setSubtitleTextAppearance(getContext(), resId);
    }

    public void setLogo(@DrawableRes int resId) {
        toolbar.setLogo(resId);
    }

    public void setLogo(@Nullable Drawable drawable) {
        toolbar.setLogo(drawable);
    }

    public void setNavigationIcon(@DrawableRes int resId) {
        toolbar.setNavigationIcon(resId);
    }

    public void setNavigationIcon(@Nullable Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    public Menu getMenu() {
        return toolbar.getMenu();
    }

    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        toolbar.setOnMenuItemClickListener(listener);
    }

    public void setPopTheme(@StyleRes int resId) {
        toolbar.setPopupTheme(resId);
    }

    /**
     * Includes any status-bar offset added by setToolbarPadding.
     */
    public int getToolbarPaddingTop() {
        return toolbar.getPaddingTop();
    }
}
