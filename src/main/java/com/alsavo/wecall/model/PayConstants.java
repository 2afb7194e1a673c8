/*
 * Holds the app ID and merchant ID strings read by payment code.
 */
package com.alsavo.wecall.model;

public class PayConstants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";
}
