// Stand-in for the old WeChat SDK's PayReq: the same request in the served opensdk.
package com.tencent.mm.sdk.modelpay;

public class PayReq extends com.tencent.mm.opensdk.modelpay.PayReq {
}
