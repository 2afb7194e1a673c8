package com.lzy.okgo.model;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for okgo's HttpParams: ordered form fields. */
public class HttpParams {
    private final Map<String, String> map = new LinkedHashMap<>();

    /**
     * Ignores replace: one value per key, where okgo keeps several when it is false.
     */
    public void put(String k, String v, boolean... replace) {
        map.put(k, v);
    }

    public void put(String k, int v, boolean... replace) {
        map.put(k, String.valueOf(v));
    }

    public void putAll(HttpParams p) {
        map.putAll(p.map);
    }

    public String encode() throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet())
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        return sb.toString();
    }
}
