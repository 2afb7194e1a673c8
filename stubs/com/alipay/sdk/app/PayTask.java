package com.alipay.sdk.app;

import android.app.Activity;

/** Stand-in for the Alipay SDK's PayTask: no payment can be made here, so every order answers unpaid. */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** resultStatus 6001 is Alipay's "cancelled by user". */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}
