/*
 * A status code plus a map from string keys to string values under data.
 */
package com.dratetia.module.feedback.model;

import java.util.Map;

public class UploadResponse {
    private int code;
    private Map<String, String> data;

    public int getCode() {
        return code;
    }

    public Map<String, String> getData() {
        return data;
    }
}
