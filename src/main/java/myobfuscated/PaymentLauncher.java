package myobfuscated;

import android.app.Activity;

/** UnionPay payment start. Billing is not served: every payment answers unpaid ("fail"), nothing is charged. */
public class PaymentLauncher {
    public static final String RESULT_UNPAID = "fail";

    public static String launch(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
        Logger.i("PaymentLauncher", "UnionPay order " + tn + " (mode " + mode + "): " + RESULT_UNPAID);
        return RESULT_UNPAID;
    }
}
