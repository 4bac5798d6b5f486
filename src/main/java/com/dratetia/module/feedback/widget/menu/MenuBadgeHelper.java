/*
 * Adds a menu item that is always shown, whose action view is an inflated layout holding a title
 * and a dot, and later switches that dot on or off. Callers keep the returned MenuItem to pass to
 * setBadgeVisible.
 */
package com.dratetia.module.feedback.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dratetia.module.feedback.R;

/**
 * A toolbar text item with a red dot for news.
 */
public class MenuBadgeHelper {

    public static MenuItem addMenuItem(final Menu menu, Context context, int groupId, final int itemId, int order, String title) {
        MenuItem item = menu.add(groupId, itemId, order, title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Inflated with no parent, so layout parameters on the XML root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.clfb_menu_badge, null);
        ((TextView) view.findViewById(R.id.clfb_menu_title)).setText(title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A custom action view takes over the tap from the normal item click. This call
                // sends the tap back into the menu's own handling for itemId.
                menu.performIdentifierAction(itemId, 0);
            }
        });
        item.setActionView(view);
        return item;
    }

    public static void setBadgeVisible(MenuItem item, boolean visible) {
        // Does nothing for a null item or for one that has no action view.
        if (item == null || item.getActionView() == null) {
            return;
        }
        item.getActionView().findViewById(R.id.clfb_menu_badge_dot).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
