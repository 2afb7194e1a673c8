// Stand-in for Tencent WNS's WnsLoginService: the OAuth login types.
package com.tencent.wns.client.login.inte;

public interface WnsLoginService {
	enum OauthType {
		QQ, WECHAT;
		public static OauthType fromOrdinal(int i) { return values()[i]; }
	}
}
