package myobfuscated;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/** Rewarded ad video of the sign-in page. Ads are not served: there is never a video, so nothing is rewarded. */
public class AdVideoHelper {
    private final Context context;
    private boolean ready;

    public AdVideoHelper(Context context) {
        this.context = context;
    }

    /** Asks for an ad: the answer is always "no ad". */
    public boolean prepare() {
        ready = false;
        return ready;
    }

    public boolean start(Activity activity) {
        if (!ready) Toast.makeText(context, "暂无广告视频", Toast.LENGTH_SHORT).show();
        return ready;
    }
}
