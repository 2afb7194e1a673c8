package myobfuscated;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.InitValidateService;

/** Run when the dial tab opens: with a saved account, starts the IM service (through InitValidateService). */
public class StartupHelper {
    public static void run() {
        Context context = WeweApplication.getAppContext();
        if (context == null || IMService.isInstantiated()) return;
        if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString("account_username", ""))) {
            context.startService(new Intent(context, InitValidateService.class));
        }
    }
}
