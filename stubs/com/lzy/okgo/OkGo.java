package com.lzy.okgo;

import com.lzy.okgo.request.Request;

/** Stand-in for okgo 3 (com.lzy.net:okgo): GET/POST through java.net, callbacks on the main thread. */
public class OkGo {
    public static <T> Request<T> get(String url) {
        return new Request<>(url, false);
    }

    public static <T> Request<T> post(String url) {
        return new Request<>(url, true);
    }
}
