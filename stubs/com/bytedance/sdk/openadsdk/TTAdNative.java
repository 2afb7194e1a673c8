package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Stand-in for Pangle's loader: no ad is served, so each load ends in onError (20001, "no ad"). */
public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    /**
     * The slot is ignored and no request goes out, where Pangle fetches an ad by its code ID.
     */
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onError(20001, "no ad"));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onError(20001, "no ad"));
    }
}
