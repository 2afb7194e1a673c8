package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/** Stand-in for Pangle's express ad (never handed out, since no ad is served). */
public interface TTNativeExpressAd {
    interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    void setExpressInteractionListener(AdInteractionListener l);

    void setDownloadListener(TTAppDownloadListener l);

    int getInteractionType();

    void render();

    void showInteractionExpressAd(Activity activity);
}
