package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Stand-in for Pangle's reward video (never handed out, since no ad is served). */
public interface TTRewardVideoAd {
    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    void setRewardAdInteractionListener(RewardAdInteractionListener l);

    void setDownloadListener(TTAppDownloadListener l);

    int getInteractionType();

    void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String name);
}
