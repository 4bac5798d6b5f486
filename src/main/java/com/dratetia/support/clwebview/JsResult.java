package com.dratetia.support.clwebview;

/**
 * What a page hands to doShare: the channel it asks for (type) and the share blocks, the default
 * one and one per channel.
 */
public class JsResult {
    public String type;
    public Block share;
    public Block wxMessage;
    public Block wxTimeline;
    public Block qq;
    public Block sina;
    public Block sms;

    /**
     * One share payload, used both for the default share and for each channel's own block.
     */
    public static class Block {
        public String title;
        public String desc;
        public String imgUrl;
        public String link;
        public String style;
        public String miniProgramId;
        public String miniProgramPath;
    }
}
