package com.dratetia.garbageclassification.ui.widget.virtualTabLayout;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 *刷新 tabitem 动画需求的自定义TabItemView
 */
public abstract class TabItemView2 extends FrameLayout implements Checkable, ITabView {

    /**
     * Returns this view itself, so callers going through ITabView reach the same FrameLayout
     * instance.
     */
    public TabItemView2 getTabView() {
        return this;
    }

    /**
     * Only a Context constructor is declared here. Subclasses supply the icon and title views.
     */
    public TabItemView2(final Context context) {
        super(context);
    }


    /**
     * 获取Tab的图标View
     * @return tab的图标View
     * @deprecated  使用 {@link TabItemView2#getTabView()}
     * {@link ITabView#getIconView} 代替
     */
    @Deprecated
    public abstract ImageView getIconView();

    /**
     * 获取Tab的文字View
     *
     * @return tab的文字View
     */
    public abstract TextView getTitleView();
}
