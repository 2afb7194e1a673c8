package myobfuscated;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.galtedex.wewe.utils.HandlerUtil;

/** The IM service's message handler type, reachable by screens through HandlerUtil.serviceHandler. */
public class ServiceHost {
    /** 0: the phone book changed, 2: reading it was allowed; both match its numbers with WeWe users again. 1: a new user's "newPhone"/"newWeweid" stored. */
    public static class ServiceHandler extends Handler {
        private final Context context;

        public ServiceHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String phone = msg.getData().getString("newPhone"), weweId = msg.getData().getString("newWeweid");
                if (phone != null && weweId != null) HandlerUtil.dbUtil.addNewUser(phone, weweId, 1);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONTACT_READ_CONTROL", false)) {
                new ContactFetcher(context).fetch();
            }
        }
    }
}
