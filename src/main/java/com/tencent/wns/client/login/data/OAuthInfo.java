/*
 * Holds one OAuth login (type, uid, open id and refresh token) and converts it to and from a
 * |-separated text form. toString writes typeOrdinal|uid|openId|token#createTime#ttl|1.
 * clientFactory reads that back, once the caller has split it on |, and rebuilds it as a
 * ConcreteOAuthInfo. toSimpleString writes the type's name and only the token's length, so its
 * output does not parse back.
 */
package com.tencent.wns.client.login.data;

import com.tencent.wns.client.login.inte.WnsLoginService;

import myobfuscated.dz;

public abstract class OAuthInfo {
    public static final String TAG = "OAuthInfo";
    /**
     * The format version: both writers append the literal 1, and clientFactory accepts only 1.
     */
    public static final int VERSION = 1;
    public String openId;
    public OAuthToken refToken;
    public String uid;
    public WnsLoginService.OauthType loginType;

    public OAuthInfo(WnsLoginService.OauthType loginType) {
        this.loginType = loginType;
    }

    public static OAuthInfo clientFactory(String[] parts) {
        if(parts != null) {
            // The version is the last part. A non-numeric value leaves it at -1, and the method
            // returns null.
            String last = parts[parts.length - 1];
            int version = -1;

            try {
                version = Integer.parseInt(last);
            } catch (NumberFormatException ex) {
            }

            if(version != -1 && version == 1) {
                try {
                    // Any exception here, such as too few parts or a bad number, is logged and the
                    // method returns null. For example, {"1","u","o","abc#1000#5000","1"} gives
                    // type ordinal 1, uid u, open id o, and token abc created at 1000 with ttl
                    // 5000.
                    ConcreteOAuthInfo info = new ConcreteOAuthInfo(WnsLoginService.OauthType.fromOrdinal(Integer.parseInt(parts[0].trim())));
                    info.uid = parts[1].trim();
                    info.openId = parts[2].trim();
                    info.refToken = new OAuthToken(parts[3].trim());
                    return info;
                } catch (Exception e) {
                    dz.c("OAuthInfo", "clientFactory failed", e);
                }
            }
        }

        return null;
    }

    public WnsLoginService.OauthType getLoginType() {
        return this.loginType;
    }

    public String getOpenId() {
        return this.openId;
    }

    public OAuthToken getRefToken() {
        return this.refToken;
    }

    public String getUid() {
        return this.uid;
    }

    public void setLoginType(WnsLoginService.OauthType loginType) {
        this.loginType = loginType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRefToken(OAuthToken refToken) {
        this.refToken = refToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String toSimpleString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.loginType).append("|").append(this.uid).append("|").append(this.openId).append("|").append(this.refToken == null ? "" : this.refToken.toSimpleString()).append("|").append(1);
        return sb.toString();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.loginType.ordinal()).append("|").append(this.uid).append("|").append(this.openId).append("|").append(this.refToken == null ? "" : this.refToken.toString()).append("|").append(1);
        return sb.toString();
    }
}
