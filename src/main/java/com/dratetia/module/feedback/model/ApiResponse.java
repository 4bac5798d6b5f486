/*
 * A response with a status code, a message and a list of typed items. It has getters only, so no
 * method here sets its values.
 */
package com.dratetia.module.feedback.model;

import java.util.List;

public class ApiResponse<T> {
    private int code;
    private String msg;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }
}
