/*
 * Supplies tab data by position; VerticalTabLayout reads the count, then the icon, title and
 * background of each position.
 */
package com.dratetia.garbageclassification.ui.widget.virtualTabLayout;

/**
 * The tabs of a VerticalTabLayout.
 */
public interface TabAdapter {
    int getCount();

    int getBadgeCount(int position);

    int getBackground(int position);

    ITabView.TabTitle getTitle(int position);

    ITabView.TabIcon getIcon(int position);
}
