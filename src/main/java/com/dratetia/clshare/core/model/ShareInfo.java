/*
 * A plain holder for what a share sends: image URL, title, text, link and mini program id and
 * path. ShareHelper copies its fields into a ShareData for the WeChat, QQ and Weibo channels, and
 * uses only content for SMS and title and url for copy link.
 */
package com.dratetia.clshare.core.model;

/**
 * What one channel shares.
 */
public class ShareInfo {
    /**
     * No field has an initializer, so each getter returns null until it is set; ShareData's
     * setters later turn those nulls into empty strings.
     */
    private String imageUrl;
    private String title;
    private String content;
    private String url;
    private String miniProgramId;
    private String miniProgramPath;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }
}
