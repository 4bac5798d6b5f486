/*
 * Gets granted and refused permission names; an empty side is not reported.
 */
package com.dratetia.support.permission.listener;

public interface PermissionResultListener {
    void onGranted(String[] permissions);

    void onDenied(String[] permissions);
}
