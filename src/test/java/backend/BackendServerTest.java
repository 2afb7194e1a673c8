/*
 * Checks the local back end's request signing. A balance request is refused when validate is the
 * MD5 of the uid followed by the wrong salt, and it is answered when the salt is right. A path the
 * back end does not serve gives an empty body.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class BackendServerTest {
    static String md5(String s) throws Exception {
        // %032x pads the unsigned digest to 32 hex digits, so a digest whose first byte is below
        // 0x10 still has the length of a normal hex MD5.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void signedRequestIsCheckedWithTheCallersSalt() throws Exception {
        BackendServer.ensureStarted();
        BackendServer.addAccount("20001", "pw", "13800000001");
        String wrong = HttpHelper.request(ApiUrls.BALANCE_URL, Arrays.asList(new BasicNameValuePair("uid", "20001"),
                new BasicNameValuePair("validate", md5("20001wrong-salt"))), null);
        assertEquals("<root><error>签名错误</error></root>", wrong);
        String right = HttpHelper.request(ApiUrls.BALANCE_URL, Arrays.asList(new BasicNameValuePair("uid", "20001"),
                new BasicNameValuePair("validate", md5("20001wewe^_^"))), null);
        assertTrue(right, right.startsWith("<content>") && right.contains("<timebalance>0</timebalance>"));
        // HttpHelper.get returns an empty string for an endpoint the back end does not know,
        // rather than throwing.
        assertEquals("", HttpHelper.get("http://" + System.getProperty("wewe.host") + "/no/such/endpoint"));
    }
}
