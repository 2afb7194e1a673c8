package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for Umeng share: there is no share platform here, so share() answers at once that nothing was shared. */
public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA p) {
        platform = p;
        return this;
    }

    public ShareAction withMedia(Object media) {
        return this;
    }

    public ShareAction setCallback(UMShareListener l) {
        listener = l;
        return this;
    }

    public void share() {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(platform, new Throwable("not shared: no share SDK")));
    }
}
