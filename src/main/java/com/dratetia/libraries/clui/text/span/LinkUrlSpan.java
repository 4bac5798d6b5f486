package com.dratetia.libraries.clui.text.span;

/**
 * The link part of a url drawn with the web icon before it.
 */
public class LinkUrlSpan extends UrlClickSpan {

    /**
     * Only the type differs from UrlClickSpan, so these spans can be found apart from it.
     */
    public LinkUrlSpan(String url) {
        super(url);
    }
}
