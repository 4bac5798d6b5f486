package com.dratetia.support.clwebview;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to a page's callback: code (1 success by default), message and extra values, sent to
 * the page's __MCL_CALLBACK_ function as JSON.
 */
public class CallbackMessage {
    /**
     * This is null when the page gave no callback id.
     */
    public String callbackId;
    public boolean done;
    public boolean repeatable;
    /**
     * The code is 1 (success) until setCode changes it.
     */
    private int code = 1;
    private String message;
    /**
     * Values are written in put order, after code and message.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CallbackMessage(String callbackId) {
        this.callbackId = callbackId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * {"code":..,"message":..,...}; a value put under "code" or "message" wins.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // A null message is sent as an empty string.
            json.put("message", message == null ? "" : message);
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // JSONObject.put removes a key given null, so null values become JSON null to keep
                // the key.
                json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
        } catch (JSONException ignore) {
        }
        return json.toString();
    }
}
