/*
 * A permission name with whether it was granted when its state was last checked.
 */
package com.dratetia.support.permission.model;

public class PermissionItem {
    public String name;
    public boolean granted;

    public PermissionItem(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
