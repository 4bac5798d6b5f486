/*
 * Builds a URL query string from key and value pairs, keeping the order in which keys were added.
 */
package com.dratetia.garbageclassification.network.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters in the order added; a null value is skipped.
 */
public class UrlParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void add(String key, String value) {
        // Adding a key that already exists replaces its value, but the key keeps its first
        // position, because LinkedHashMap keeps insertion order when a key is put again.
        if (value != null) {
            params.put(key, value);
        }
    }

    public String toQueryString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Both key and value are percent-encoded; for example, add("q", "a b") gives
            // "q=a%20b", and a second pair is joined with '&'.
            query.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return query.toString();
    }
}
