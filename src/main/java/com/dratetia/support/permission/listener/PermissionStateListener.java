/*
 * Gets the granted, denied and denied-forever lists, each only when non-empty, then onComplete.
 */
package com.dratetia.support.permission.listener;

import com.dratetia.support.permission.model.PermissionItem;

import java.util.List;

public interface PermissionStateListener {
    void onGranted(List<PermissionItem> permissions);

    void onDenied(List<PermissionItem> permissions);

    void onDeniedForever(List<PermissionItem> permissions);

    void onComplete();
}
