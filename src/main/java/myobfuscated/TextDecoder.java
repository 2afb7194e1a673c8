package myobfuscated;

import android.app.Activity;

/** Alipay payment of an order string. Billing is not served: the answer is always "not paid" (6001). */
public class TextDecoder {
    public TextDecoder(Activity activity) {
    }

    public String decode(String order) {
        return "resultStatus={6001};memo={not paid};result={}";
    }
}
