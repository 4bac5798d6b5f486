package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message: a text object and an image object.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;

    public WeiboMultiMessage() {
    }
}
