/*
 * Immutable pair of a link's display text and its target, both fixed in the constructor.
 */
package com.dratetia.libraries.clui.text.model;

public class LinkModel {
    private final String text;
    private final String target;

    public LinkModel(String text, String target) {
        this.text = text;
        this.target = target;
    }

    public String getText() {
        return text;
    }

    public String getTarget() {
        return target;
    }
}
