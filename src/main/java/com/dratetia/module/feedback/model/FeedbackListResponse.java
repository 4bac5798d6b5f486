/*
 * The outer holder for a list of FeedbackRecord, found at data.list. Either level is null when it
 * has not been filled.
 */
package com.dratetia.module.feedback.model;

import java.util.List;

public class FeedbackListResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<FeedbackRecord> list;

        public List<FeedbackRecord> getList() {
            return list;
        }
    }
}
