/*
 * The result of a submit: a status code and an id under data. data is null when it has not been
 * filled.
 */
package com.dratetia.module.feedback.model;

public class SubmitResponse {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String id;

        public String getId() {
            return id;
        }
    }
}
