package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for Pangle (ByteDance ad SDK): every request answers "no ad" through its listener. */
public class TTAdSdk {
    public static TTAdSdk getAdManager() {
        return new TTAdSdk();
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
