package com.alsavo.wecall.http.apachenet;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.util.List;

/** Form POST; the reply body, or "" on any failure. */
public class HttpRequest {
    public static String post(String url, List<NameValuePair> params, Context context) {
        HttpPost post = new HttpPost(url);
        post.setConfig(RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(15000).build());
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
