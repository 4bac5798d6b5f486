package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's text object: text, title, description.
 */
public class TextObject {
    public String text;
    public String title;
    public String description;

    public TextObject() {
    }
}
