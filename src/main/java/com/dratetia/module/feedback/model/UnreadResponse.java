/*
 * A status code plus data.hasUnread. hasUnread is kept as a String, not a boolean, so callers must
 * compare its text themselves.
 */
package com.dratetia.module.feedback.model;

public class UnreadResponse {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String hasUnread;

        public String getHasUnread() {
            return hasUnread;
        }
    }
}
