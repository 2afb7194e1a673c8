/*
 * Loads and shows two kinds of ads through the ad SDK's TTAdNative: a rewarded video and a 300x300
 * dp interstitial express ad. For the rewarded video, loadAd() starts a request whose callback
 * stores the ad in mttRewardVideoAd and attaches its listeners. showAd(activity) then plays it
 * once and remembers the activity, so loadAd must have finished loading before showAd does
 * anything. When a fully watched video is closed, EventBus messages are posted, and which ones
 * depends on the showing activity's class name. The interstitial needs no separate show call: its
 * load callback renders the ad, and the render-success callback shows it.
 */
package com.alsavo.wecall.uitls;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.alsavo.wecall.model.MessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TTAdUtil {
    /**
     * Loaded rewarded ad waiting to be shown; the load callback sets it and showAd sets it back to
     * null, so each loaded ad is played at most once.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Reset to false in showAd and set to true in onVideoComplete; onAdClose posts its events only
     * when it is true, so closing a video before it ends posts nothing.
     */
    private boolean videoFinish = false;
    private String videoId = "";
    private String signId = "";
    private String callId = "";

    /**
     * Set to true by the first download-progress callback of either ad type; only the rewarded
     * ad's onIdle sets it back to false.
     */
    private boolean mHasShowDownloadActive = false;
    private TTAdNative mTTAdNative;
    /**
     * Latest interstitial ad, written by the load callback and read again in onRenderSuccess.
     */
    private TTNativeExpressAd mTTAd;
    private Context mContext;
    private RelativeLayout rl_view;
    /**
     * Activity passed to the last showAd call; onAdClose reads its class name to choose the dialog
     * event.
     */
    private Activity fromActivity;

    /**
     * Each instance gets its own TTAdNative from the SDK ad manager; this constructor also keeps a
     * layout that the shown code never reads.
     */
    public TTAdUtil(Context context, RelativeLayout rl_view) {
        mContext = context;
        this.rl_view = rl_view;
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    /**
     * Same as the other constructor, but rl_view stays null.
     */
    public TTAdUtil(Context context) {
        mContext = context;
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    /**
     * 加载插屏广告
     */
    private void loadInteractionExpressAd(String codeId, int x, int y, Activity activity) {
        AdSlot adSlot2 = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)//请求广告数量为1到3条
                .setExpressViewAcceptedSize(x, y)//期望模板广告view的size,单位dp
                .build();
        // Load errors are ignored here, so a failed request shows nothing and leaves mTTAd as it
        // was.
        mTTAdNative.loadInteractionExpressAd(adSlot2, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result returns without showing anything, and any earlier mTTAd
                // is kept.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // The listener must be bound before render(), because the render-success callback
                // is what displays the ad.
                bindAdListener(mTTAd, activity);
                mTTAd.render();//调用render方法开始渲染广告
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
    }

    private void bindAdListener(TTNativeExpressAd ad, Activity activity) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {

            }

            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // This uses the mTTAd field, not the rendered view's ad, so if a newer load has
                // replaced the field meanwhile, the newer ad is the one shown, on the activity
                // captured at load time.
                if (mTTAd != null) {
                    mTTAd.showInteractionExpressAd(activity);
                }
            }
        });
        // 仅下载类广告需要设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Nothing in this listener resets the flag, so it stays true after the first
                // progress event.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }


    private void loadAd(String codeId, int orientation) {
        // The user ID comes from MyUtils.getInfo("weweId"). The media extra is
        // "android-<version>-<market code>"; for example, version "1.2" with the default market
        // code gives "android-1.2-205".
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(MyUtils.getInfo("weweId"))//用户id,必传参数
                .setMediaExtra("android" + "-" + MyUtils.getInfo("version") + "-" + VersionUtil.getMarketCode(mContext, getClass()))
                .setOrientation(orientation)//必传参数(horizontal(横版) or vertical(竖版))
                .build();
        Log.e("Ruby ", "extra = " + adSlot.getMediaExtra() + ",weweId=" + MyUtils.getInfo("weweId"));

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK's error message is shown to the user as a toast; mttRewardVideoAd keeps
                // whatever it held before.
                TToast.show(mContext, message);
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad stays here until showAd consumes it; a second load before showing
                // overwrites the first ad.
                mttRewardVideoAd = ad;
                //设置广告互动监听回调
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        if (videoFinish) {

                            // fromActivity is set by showAd, which runs before any close can
                            // happen. "WebActivity" gets "showAdFinishDialog" and "Home_Activity"
                            // gets "showAdFinishDialog_Home_Activity". Any other activity gets no
                            // dialog event, but the account-update event below is still posted.
                            String type = fromActivity.getClass().getSimpleName();
                            if (type.equals("WebActivity")) {
                                EventBus.getDefault().post(new MessageEvent("showAdFinishDialog"));
                            } else if (type.equals("Home_Activity")) {
                                EventBus.getDefault().post(new MessageEvent("showAdFinishDialog_Home_Activity"));
                            }
                            //下面是更新帐户 显示可以继续听 的消息
                            EventBus.getDefault().post(new MessageEvent("updateAccountAfterCharge"));
                        }
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.e("Ruby", "VideoComplete");
                        // This is the only place the flag turns true; onAdClose relies on it to
                        // tell a finished video from a skipped or closed one.
                        videoFinish = true;
                    }

                    @Override
                    public void onVideoError() {
                        Log.e("Ruby", "VideoError");
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // The verification result is only logged; it plays no part in deciding
                        // which events onAdClose posts.
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        Log.e("Ruby", "Callback --> " + logString);
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                });

                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Resetting here lets the next onDownloadActive set the flag again.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });

            }
        });
    }

    public void loadAd() {
        // The code ID is fixed and also kept in videoId; each call starts a new network load.
        videoId = "945877327";
        // 1 为竖版
        loadAd(videoId, 1);
    }

    /**
     * 点此此方法后，广告才会显示
     */
    public void showAd(Activity activity) {
        // Without a loaded ad, including right after a previous showAd, this call does nothing.
        if (mttRewardVideoAd != null) {
            // Cleared before playing, so a completion from an earlier video cannot make this one
            // count as finished.
            videoFinish = false;
            mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Cleared so the same ad is never shown twice; loadAd must run again before the next
            // showAd.
            mttRewardVideoAd = null;
            fromActivity = activity;
        }
    }

    public void loadInteractionExpressAd(Activity activity) {
        // A fixed code ID with a 300x300 dp size; once rendered, the ad appears on the given
        // activity without any further call.
        callId = "945870523";
        int w = 300;
        int h = 300;
        loadInteractionExpressAd(callId, w, h, activity);
    }

    public void loadInteractionExpressAd_after_sign(Activity activity) {
        // Same flow as loadInteractionExpressAd, differing only in the ad code ID it requests.
        signId = "945870513";
        int w = 300;
        int h = 300;
        loadInteractionExpressAd(signId, w, h, activity);
    }
}
