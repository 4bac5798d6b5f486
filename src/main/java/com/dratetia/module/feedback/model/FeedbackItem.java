/*
 * One flat row type that can hold either a feedback or a reply, so both kinds fit in a single
 * list. It has every field of FeedbackRecord except replyList, plus type and fid. A reply row can
 * therefore carry the fid, imageUrl, content, cTime and userName that FeedbackRecord.FeedbackReply
 * exposes. Each field starts as null, and type starts as 0, until its setter runs. The setters
 * store values as given, with no checks.
 */
package com.dratetia.module.feedback.model;

/**
 * A row of the records list: type 1 a feedback, type 2 a reply to it. The adapter reads what it shows.
 */
public class FeedbackItem {
    /**
     * Starts at 0, which is neither of the two row kinds named in the class comment, until setType
     * runs. The setter accepts any int.
     */
    private int type;
    private String id;
    private String uid;
    private String userName;
    private String phone;
    private String carNumber;
    private String category;
    private String subCategory;
    private String subCategory3;
    /**
     * The three Desc fields hold the display text that goes with the raw category, subCategory and
     * subCategory3 values. In this class, only the Desc forms have getters.
     */
    private String categoryDesc;
    private String subCategoryDesc;
    private String subCategory3Desc;
    private String content;
    private String imageUrl;
    private String openUDID;
    /**
     * Stored as text exactly as set. Nothing in this class parses it as a date.
     */
    private String cTime;
    /**
     * Matches the field of the same name in FeedbackRecord.FeedbackReply, so a reply row can carry
     * it. It has a setter but no getter here.
     */
    private String fid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setSubCategory3(String subCategory3) {
        this.subCategory3 = subCategory3;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public void setCategoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    public String getSubCategoryDesc() {
        return subCategoryDesc;
    }

    public void setSubCategoryDesc(String subCategoryDesc) {
        this.subCategoryDesc = subCategoryDesc;
    }

    public String getSubCategory3Desc() {
        return subCategory3Desc;
    }

    public void setSubCategory3Desc(String subCategory3Desc) {
        this.subCategory3Desc = subCategory3Desc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOpenUDID(String openUDID) {
        this.openUDID = openUDID;
    }

    public String getcTime() {
        return cTime;
    }

    public void setcTime(String cTime) {
        this.cTime = cTime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
