/*
 * Base TabAdapter whose background, title and icon lookups return 0 or null for every position,
 * leaving the remaining TabAdapter methods and any overrides to subclasses.
 */
package com.dratetia.garbageclassification.ui.widget.virtualTabLayout;

/**
 * TabAdapter 的默认实现：不提供背景、标题和图标
 */
public abstract class VirtualTabAdapter implements TabAdapter {
    @Override
    public int getBackground(int position) {
        return 0;
    }

    @Override
    public ITabView.TabTitle getTitle(int position) {
        return null;
    }

    @Override
    public ITabView.TabIcon getIcon(int position) {
        return null;
    }
}
