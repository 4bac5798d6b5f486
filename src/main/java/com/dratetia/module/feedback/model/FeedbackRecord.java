/*
 * Holds one feedback as received, with its replies. Every field has a getter and none has a
 * setter, so none of this class's methods changes a record once it is filled. The nested
 * FeedbackReply has the same read-only shape and holds a reply's fid, picture, text, time and
 * author name.
 */
package com.dratetia.module.feedback.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A feedback the user sent, with the replies to it.
 */
public class FeedbackRecord {
    private String id;
    private String uid;
    private String userName;
    private String phone;
    private String carNumber;
    private String category;
    private String subCategory;
    private String subCategory3;
    private String categoryDesc;
    private String subCategoryDesc;
    private String subCategory3Desc;
    private String content;
    private String imageUrl;
    private String openUDID;
    /**
     * Kept as raw text. Nothing here parses it or handles time zones.
     */
    private String cTime;
    private List<FeedbackReply> replyList;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getSubCategory3() {
        return subCategory3;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public String getSubCategoryDesc() {
        return subCategoryDesc;
    }

    public String getSubCategory3Desc() {
        return subCategory3Desc;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOpenUDID() {
        return openUDID;
    }

    public String getcTime() {
        return cTime;
    }

    /**
     * Never returns null. When no list is stored, each call makes a new empty ArrayList, so adding
     * to that result does not change the record. When a list is stored, the same list object is
     * returned, and changes to it stay in the record.
     */
    public List<FeedbackReply> getReplyList() {
        return replyList == null ? new ArrayList<FeedbackReply>() : replyList;
    }

    /**
     * A static nested class, so a reply can exist without a FeedbackRecord instance.
     */
    public static class FeedbackReply {
        private String fid;
        private String imageUrl;
        private String content;
        private String cTime;
        private String userName;

        public String getFid() {
            return fid;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getContent() {
            return content;
        }

        public String getcTime() {
            return cTime;
        }

        public String getUserName() {
            return userName;
        }
    }
}
