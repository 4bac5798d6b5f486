/*
 * Holds one album's name, cover value and list of photo paths, filled through setters and read by
 * AlbumAdapter to build each row.
 */
package com.dratetia.support.photomaster.pickPhoto.model;

import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AlbumItem {

    private String name;
    private String cover;
    private List<String> photos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        // Keeps the given list itself, so later changes to that list show through getPhotos.
        this.photos = photos;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
