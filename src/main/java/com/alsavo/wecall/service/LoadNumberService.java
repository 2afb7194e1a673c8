/*
 * Runs on IntentService's worker thread. It reads a JSON contact list saved under "sp_number",
 * asks Util.getPhonesOfContactId for their numbers, and passes the result under "list" in a Bundle
 * to the static data callback. setData must be called before the service starts; otherwise the
 * numbers are computed and then dropped.
 */
package com.alsavo.wecall.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.bean.Contact;
import com.alsavo.wecall.uitls.Util;

import java.util.ArrayList;

/**
 * 加载手机号码
 */
public class LoadNumberService extends IntentService {

    ArrayList<Contact> arrayList;
    /**
     * Static, so it outlives each service instance and holds whichever listener was set last.
     */
    public static data data;

    public static void setData(LoadNumberService.data data) {
        LoadNumberService.data = data;
    }

    public LoadNumberService() {
        super("LoadNumberService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String loadNumber = intent.getStringExtra("loadNumber");
        // Work starts only when the "loadNumber" extra equals "loadNumber"; any other value ends
        // the call with no callback.
        if (loadNumber.equals("loadNumber")) {
            SharedPreferences sp = WeweApplication.getSpfModePrivate();
            String text = sp.getString("sp_number", "");
            // The empty string, which is the default when nothing is saved, skips loading, and no
            // callback fires.
            if (!text.isEmpty()) {
                arrayList = new Gson().fromJson(text, new TypeToken<ArrayList<Contact>>() {
                }.getType());
                ArrayList<Contact> phones = Util.getPhonesOfContactId(WeweApplication.getContext(), arrayList);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", phones);
                if (data != null) {
                    // upData is called on the worker thread, so any UI update in the listener has
                    // to be posted to the main thread.
                    data.upData(bundle);
                    // stopSelf runs only after a delivery; IntentService also stops on its own
                    // once its queue of intents is empty.
                    stopSelf();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public interface data {
        public void upData(Bundle bundle);
    }
}
