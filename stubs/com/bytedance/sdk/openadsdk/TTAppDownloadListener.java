package com.bytedance.sdk.openadsdk;

/** Stand-in for Pangle's download listener. */
public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long total, long curr, String fileName, String appName);

    void onDownloadPaused(long total, long curr, String fileName, String appName);

    void onDownloadFailed(long total, long curr, String fileName, String appName);

    void onDownloadFinished(long total, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
