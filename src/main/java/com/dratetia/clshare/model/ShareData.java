/*
 * Holds everything one share sends, as text fields that are never null plus an image that can come
 * from one of four sources. The setters pass text through orEmpty, so the has* checks only need to
 * test for emptiness. imageType selects which image field hasImage reads, and isSmallProgram
 * decides whether the share is treated as a mini program.
 */
package com.dratetia.clshare.model;

import android.text.TextUtils;

/**
 * What to share. Texts are never null. imageType tells which image field counts: 0 imageRes,
 * 1 imageUrl, 2 imagePath, 3 imageBase64.
 */
public class ShareData {
    private String title = "";
    private String summary = "";
    private String url = "";
    private String imageUrl = "";
    private String imagePath = "";
    private String imageBase64 = "";
    private String smallProgramId = "";
    private String shareSamllProgramSchema = "";
    /**
     * This is a resource id, so 0 means no image; hasImage relies on that when imageType is 0.
     */
    private int imageRes;
    private int imageType;

    /**
     * Every String setter routes through this, so a getter never returns null; for example,
     * setTitle(null) stores "" and hasTitle() then returns false.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = orEmpty(title);
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = orEmpty(summary);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = orEmpty(url);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = orEmpty(imageUrl);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = orEmpty(imagePath);
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = orEmpty(imageBase64);
    }

    public String getSmallProgramId() {
        return smallProgramId;
    }

    public void setSmallProgramId(String smallProgramId) {
        this.smallProgramId = orEmpty(smallProgramId);
    }

    public String getShareSamllProgramSchema() {
        return shareSamllProgramSchema;
    }

    public void setShareSamllProgramSchema(String shareSamllProgramSchema) {
        this.shareSamllProgramSchema = orEmpty(shareSamllProgramSchema);
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public boolean hasSummary() {
        return !TextUtils.isEmpty(summary);
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    /**
     * True when the field of the current imageType is set.
     */
    public boolean hasImage() {
        // Only the field for the current type is checked. For example, imageType 1 with an empty
        // imageUrl returns false even when imagePath is set, and any type outside 0 to 3 returns
        // false.
        switch (imageType) {
            case 0:
                return imageRes != 0;
            case 1:
                return !TextUtils.isEmpty(imageUrl);
            case 2:
                return !TextUtils.isEmpty(imagePath);
            case 3:
                return !TextUtils.isEmpty(imageBase64);
            default:
                return false;
        }
    }

    /**
     * This depends only on the schema field, so a set smallProgramId without a schema still counts
     * as an ordinary share.
     */
    public boolean isSmallProgram() {
        return !TextUtils.isEmpty(shareSamllProgramSchema);
    }
}
