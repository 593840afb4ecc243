package com.pritato.sensorizer.server.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the parts of a mailto: style link, e.g. "mailto:a@b.c?subject=Hi&body=x%20y".
 */
public class QueryStringParser {

    /**
     * The address between the scheme and the query, or null when there is none.
     */
    public static String parseEmailAddress(String url) {
        int start = url.indexOf(':') + 1;
        int end = url.indexOf('?');
        String address = end < 0 ? url.substring(start) : url.substring(start, end);
        return Utils.isEmpty(address) ? null : decode(address);
    }

    /**
     * The decoded query parameters in link order; null when a value can't be decoded.
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }

        try {
            for (String pair : url.substring(start + 1).split("&")) {
                if (pair.length() > 0) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(decode(key), decode(value));
                }
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
