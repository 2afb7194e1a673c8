/*
 * Sends form fields as a UTF-8 url-encoded POST with HttpURLConnection and returns the reply body
 * as text. Any exception yields "", so an empty body and a failure look the same to callers.
 */
package com.alsavo.wecall.http.apachenet;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Form POST; the reply body, or "" on any failure. */
public class HttpRequest {
    public static String post(String url, List<NameValuePair> params, Context context) {
        try {
            StringBuilder q = new StringBuilder();
            // Pairs are joined with '&', and each name and value is URL-encoded; a null value is
            // sent as empty, so name "a b" with value null gives "a+b=".
            for (NameValuePair p : params)
                q.append(q.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The 15-second limits apply separately to connecting and to each read.
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(q.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // getInputStream throws for HTTP error statuses, which lands in the catch and returns
            // "".
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            }
            return b.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
