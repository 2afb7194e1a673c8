// Stand-in for the old WeChat SDK's WXAPIFactory: hands on to the served opensdk's factory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context c, String appId) {
		return new IWXAPI(com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(c, appId));
	}
}
