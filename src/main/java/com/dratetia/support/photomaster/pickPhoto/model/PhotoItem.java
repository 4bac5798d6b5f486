/*
 * Pairs a photo path with a selected flag, which SelectedThumbAdapter reads to highlight the
 * thumbnail.
 */
package com.dratetia.support.photomaster.pickPhoto.model;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PhotoItem {
    private String path;
    /**
     * Defaults to false until setSelected is called.
     */
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
