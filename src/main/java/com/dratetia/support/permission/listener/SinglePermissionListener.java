/*
 * Gets the outcome for one permission through exactly one of its three calls.
 */
package com.dratetia.support.permission.listener;

import com.dratetia.support.permission.model.PermissionItem;

public interface SinglePermissionListener {
    void onGranted(PermissionItem permission);

    void onDenied(PermissionItem permission);

    void onDeniedForever(PermissionItem permission);
}
