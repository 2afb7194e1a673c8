package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for okgo's GetRequest/PostRequest: a form-encoded request on a worker thread. */
public class Request<T> {
    private final String url;
    private final boolean post;
    private final HttpParams params = new HttpParams();

    public Request(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /**
     * The tag is ignored, so requests can't be cancelled by tag as okgo allows.
     */
    public Request<T> tag(Object tag) {
        return this;
    }

    public Request<T> params(String k, String v, boolean... replace) {
        params.put(k, v);
        return this;
    }

    public Request<T> params(String k, int v, boolean... replace) {
        params.put(k, v);
        return this;
    }

    public Request<T> params(HttpParams p) {
        params.putAll(p);
        return this;
    }

    public void execute(StringCallback cb) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Response<String> r = new Response<>();
            try {
                String q = params.encode();
                HttpURLConnection c = (HttpURLConnection) new URL(post || q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q).openConnection();
                // 15 s timeouts here, where okgo's default is 60 s.
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                if (post) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream o = c.getOutputStream()) {
                        o.write(q.getBytes("UTF-8"));
                    }
                }
                r.code = c.getResponseCode();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (InputStream in = r.code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
                }
                r.body = b.toString("UTF-8");
                if (r.code >= 400) r.exception = new Exception("HTTP " + r.code);
            } catch (Exception e) {
                r.exception = e;
            }
            main.post(() -> {
                if (r.exception == null) cb.onSuccess(r);
                else cb.onError(r);
                cb.onFinish();
            });
        }).start();
    }
}
