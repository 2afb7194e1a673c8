/*
 * Short-lived service that decides on each start whether to launch IMService, then stops itself.
 * onCreate sets up a daemon HandlerThread, and on Android O and later also a notification channel
 * and a foreground notification. onStartCommand posts its work to that thread, and onDestroy quits
 * the thread. Both branches end in stopSelf, so the service does not keep running after its one
 * task.
 */
package com.galtedex.wewe.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * <p/>
 * 用户初始化或者重新登录的服务。
 * <p/>
 * 
 */
public class InitValidateService extends Service {

	private SharedPreferences preferences;

	private Handler handler;
	private HandlerThread handlerThread;

	/**
	 * <p/>
	 * 
	 * 此方法创建一个初始化线程地Handler
	 * <p/>
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// On O and later the service runs in the foreground with a bare notification on channel
		// "001"; older versions skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("001", "wewe", NotificationManager.IMPORTANCE_HIGH);
			manager.createNotificationChannel(channel);
			Notification.Builder builder = new Notification.Builder(getApplicationContext(), "001");
			Notification notification = builder.build();
			startForeground(1, notification);
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		handlerThread = new HandlerThread("InitValidateService");
		handlerThread.setDaemon(true);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());

	}

	/**
	 * <p/>
	 * 
	 * 读取allowValidate标志（默认允许），若允许且IMService尚未运行，则在Service线程中标记首次登录并启动IMService。
	 * 
	 * @param intent
	 * @param flags
	 * @param startId
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean passVerify = false;

		if (intent != null) {
			// The flag defaults to true, and a null intent is treated the same way, so only an
			// explicit false, or an already running IMService, skips the launch.
			passVerify = intent.getBooleanExtra("allowValidate", true);
		} else {
			passVerify = true;
		}

		if (passVerify && !IMService.isInstantiated()) {
			handler.post(new Runnable() {

				@Override
				public void run() {

					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("FIRST_LOGIN", true);

					// commit writes synchronously on this worker thread, so FIRST_LOGIN is stored
					// before IMService is started.
					editor.commit();

					startService(new Intent(InitValidateService.this, IMService.class));

					// IMService启动后本服务不再需要
					stopSelf();
				}
			});
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					stopSelf();
				}
			});
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Stops the worker looper; tasks still queued are dropped.
		handlerThread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

}
