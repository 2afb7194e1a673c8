package myobfuscated;

import android.os.Handler;
import android.os.Looper;

/** The IM service's message handler type, reachable by screens through HandlerUtil.serviceHandler. */
public class ServiceHost {
    public static class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper, Handler.Callback callback) { super(looper, callback); }
    }
}
