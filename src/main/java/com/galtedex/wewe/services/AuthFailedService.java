package com.galtedex.wewe.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Sign-in failure service that MoreSettingActivity stops on sign-out; nothing in the app starts it, so a start just ends it. */
public class AuthFailedService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
