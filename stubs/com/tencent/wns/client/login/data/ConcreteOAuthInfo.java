// Stand-in for Tencent WNS's ConcreteOAuthInfo: the plain OAuthInfo.
package com.tencent.wns.client.login.data;

import com.tencent.wns.client.login.inte.WnsLoginService;

public class ConcreteOAuthInfo extends OAuthInfo {
	public ConcreteOAuthInfo(WnsLoginService.OauthType type) { super(type); }
}
