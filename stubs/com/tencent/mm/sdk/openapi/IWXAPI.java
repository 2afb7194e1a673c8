// Stand-in for the old WeChat SDK's IWXAPI: hands on to the served opensdk's IWXAPI.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class IWXAPI {
	private final com.tencent.mm.opensdk.openapi.IWXAPI api;
	IWXAPI(com.tencent.mm.opensdk.openapi.IWXAPI api) { this.api = api; }
	public boolean registerApp(String appId) { return api.registerApp(appId); }
	public boolean sendReq(BaseReq req) { return api.sendReq(req); }
}
