/*
 * Sends form POSTs and GETs over plain HTTP and hands back the response body. Every public method
 * funnels into execute, which builds a fresh client per call with one timeout. Non-200 replies and
 * exceptions become "" for the String methods and null for openStream, so callers cannot tell a
 * failed request from an empty body.
 */
package myobfuscated;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

/** Form POST and GET to the back end; the body as a String, "" on any failure. */
public class HttpHelper {
    /**
     * Milliseconds, so 20 seconds, used for the connect, socket-read and connection-pool waits
     * alike.
     */
    public static final int TIMEOUT = 20000;

    public static String post(String url, List<? extends NameValuePair> params, Context context) {
        return post(url, params, context, TIMEOUT);
    }

    /**
     * The params are form-encoded as UTF-8, and the body is decoded as UTF-8 whatever charset the
     * server declares.
     */
    public static String post(String url, List<? extends NameValuePair> params, Context context, int timeout) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            byte[] body = execute(post, timeout);
            return body == null ? "" : new String(body, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same as post with the default timeout.
     */
    public static String request(String url, List<? extends NameValuePair> params, Context context) {
        return post(url, params, context, TIMEOUT);
    }

    /**
     * Same as post with the default timeout.
     */
    public static String postForm(String url, List<? extends NameValuePair> params, Context context) {
        return post(url, params, context, TIMEOUT);
    }

    /**
     * A GET with the default timeout, where "" means a failure or an empty body.
     */
    public static String get(String url) {
        try {
            byte[] body = execute(new HttpGet(url), TIMEOUT);
            return body == null ? "" : new String(body, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The body of a GET as a stream (read whole), null on failure. */
    public static InputStream openStream(String url) {
        // The body is already fully read into memory, so the returned stream needs no network and
        // no closing of a connection.
        try {
            byte[] body = execute(new HttpGet(url), TIMEOUT);
            return body == null ? null : new ByteArrayInputStream(body);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The client is closed by try-with-resources after each call. With only the http scheme
     * registered, an https URL throws inside execute and the caller's catch turns it into "" or
     * null.
     */
    private static byte[] execute(HttpRequestBase request, int timeout) throws Exception {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
                .setConnectionRequestTimeout(timeout).build();
        // http only: android-all's partial org.apache.http.conn.ssl hides httpclient's SSL classes
        try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).setConnectionManager(
                new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build()) {
            HttpResponse response = client.execute(request);
            // Any status but 200, redirects included, gives null and the body is not read.
            if (response.getStatusLine().getStatusCode() != 200) return null;
            return EntityUtils.toByteArray(response.getEntity());
        }
    }
}
