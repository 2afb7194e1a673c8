/*
 * Downloads an APK named by the starting intent into a folder under the app's external files
 * directory, reports progress through notifications, and then opens the package installer on the
 * file. onStartCommand checks the network and calls startDownload. Its AsyncTask runs the HTTP
 * transfer off the main thread and passes the file, or null on any failure, to handleResult on the
 * main thread. The start, progress and result notifications all use id 2000, so each one replaces
 * the one before. saveDir is set in onCreate and apkName in onStartCommand, and both must be set
 * before the download, openInstaller or showResultNotification run.
 */
package com.galtedex.wewe.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.galtedex.wewe.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import myobfuscated.NetworkUtil;

public class UpdateService extends Service {

	private String downloadUrl;

	private String saveDir;

	private String apkName;

	private NotificationManager notificationManager;

	private Notification notification;

	private Context context;

	private HttpURLConnection connection;

	private int fileSize;

	private int totalBytes;

	private int downloadedBytes;

	private InputStream inputStream;

	private BufferedInputStream bufferedInput;

	private FileOutputStream fileOutput;

	private FileInputStream fileInput;

	private int existingLength;

	private Timer timer;
	/**
	 * The service object is constructed on the main thread, so Runnables posted here from the
	 * download or timer threads run there.
	 */
	private Handler handler=new Handler();

	private boolean running;

	private File apkFile;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Ends with a separator because file paths append apkName and ".apk" directly, e.g.
		// ".../files/<folder>/" plus "app" gives ".../files/<folder>/app.apk".
		saveDir = getExternalFilesDir(null) + "/" + getString(R.string.more_wewedownload) + "/";
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_cancel");
		// Paired with the unregister in onDestroy; an unpaired register leaks the receiver, and an
		// unpaired unregister throws.
		registerReceiver(cancelReceiver, filter);
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		running = false;
		unregisterReceiver(cancelReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			apkName = intent.getStringExtra("apkName");
			fileSize = intent.getIntExtra("filesize", 100);
			downloadUrl = intent.getStringExtra("path");
			// With no network, no download starts: a "net_off" broadcast is sent and 0 is
			// returned. A null intent also returns 0.
			if (!NetworkUtil.isNetworkAvailable(context)) {
				sendAction("net_off");
			} else {
				startDownload();
				return super.onStartCommand(intent, flags, startId);
			}
		}
		return 0;
	}

	BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	};

	/**
	 * 发送广播
	 * 
	 * @param string
	 */
	public void sendAction(String string) {
		Intent intent = new Intent();
		intent.setAction(string);
		sendBroadcast(intent);

	}

	/**
	 * Builds the path the same way the download does, so it points at the downloaded file.
	 * FileProvider turns it into a content URI, and the read-grant flag lets the installer open
	 * that URI. NEW_TASK is needed because the activity is started from a service.
	 */
	private Intent openInstaller() {
		String savePath = saveDir + apkName + ".apk";
		File file = new File(savePath);
		Uri uri = FileProvider.getUriForFile(this, "com.galtedex.wewe.fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	public void startDownload() {
		showStartNotification();
		new AsyncTask<String, Void, File>() {
			@Override
			protected File doInBackground(String... params) {
				return download(params);
			}

			@Override
			protected void onPostExecute(File result) {
				handleResult(result);
			}

			// Runs on the worker thread. Returns the file when it is already complete or has been
			// fully copied after an HTTP 200. Returns null when storage isn't mounted, the path
			// leaves saveDir, the response isn't 200, or an exception is thrown.
			protected File download(String... params) {
				try {
					String storageState = Environment.getExternalStorageState();
					if (storageState.equals(Environment.MEDIA_MOUNTED)) {
						File saveDirFile = new File(saveDir);
						if (!saveDirFile.exists()) {
							saveDirFile.mkdir();
						}
						try {
							URL url = new URL(downloadUrl);
							connection = (HttpURLConnection) url.openConnection();
							connection.setRequestMethod("GET");
							connection.setConnectTimeout(5 * 1000);
							connection.setReadTimeout(5 * 1000);
							apkFile = new File(saveDir + apkName + ".apk");
							// A name such as "../x" resolves to a file beside the folder, so
							// nothing is created or written.
							if (!isInsideSaveDir(apkFile)) {
								return null;
							}
							if (!apkFile.exists()) {
								apkFile.createNewFile();
							}
							// A complete file of the same size is already present
							if (apkFile.isFile() && apkFile.exists() && apkFile.length() == connection.getContentLength()) {
								Log.i("-----265---", "file.length()=" + apkFile.length() + "conn.getContentLength()" + connection.getContentLength());
								fileInput = new FileInputStream(apkFile);
								existingLength = fileInput.available();
								showResultNotification("下载完成");
								return apkFile;
							} else {
								existingLength = 0;
							}
							connection.connect();
							int responseCode = connection.getResponseCode();
							if (responseCode == HttpURLConnection.HTTP_OK) {
								inputStream = connection.getInputStream();
								fileOutput = new FileOutputStream(apkFile);
								bufferedInput = new BufferedInputStream(inputStream);
								byte[] buffer = new byte[1024];
								totalBytes = connection.getContentLength();
								downloadedBytes = 0;
								timer = new Timer();
								// Every 200 ms, starting at once, a progress refresh is posted to
								// the main thread. The timer is cancelled after the copy and again
								// in finally, so it also stops on errors.
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												updateProgressNotification();
											}
										});
									}
								}, 0, 200);
								int readBytes;
								while ((readBytes = bufferedInput.read(buffer)) != -1) {
									fileOutput.write(buffer, 0, readBytes);
									downloadedBytes += readBytes;
								}
								timer.cancel();
								return apkFile;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// handleResult later gets null and shows failure again under the same
							// id, replacing this notification.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									showResultNotification("下载失败");
									Log.i("--427-----","下载失败" +(apkFile != null ? apkFile.getAbsolutePath() : null));

								}
							});
						} finally {
							// Runs on every exit, including the early returns. Each close has its
							// own catch, so one failure does not skip the rest.
							if (timer != null)
								timer.cancel();
							if (bufferedInput != null) {
								try {
									bufferedInput.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (fileOutput != null) {
								try {
									fileOutput.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (fileInput != null) {
								try {
									fileInput.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (connection != null) {
								connection.disconnect();
							}
						}
					}
				} catch (Exception e) {
				}
				return null;
			}

			// On the main thread: null shows the failure text, and a file shows the success text
			// and launches the installer.
			protected void handleResult(File result) {
				if (result == null) {
					showResultNotification("下载失败");
				} else {
					showResultNotification("下载完成");
					startActivity(openInstaller());
				}
			}
		}.execute();
	}

	/**
	 * Canonical paths resolve ".." and symlinks first. The appended separator stops a sibling like
	 * "/d/dl2/a.apk" from passing as inside "/d/dl".
	 */
	private boolean isInsideSaveDir(File file) throws IOException {
		String base = new File(saveDir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private void showStartNotification() {
		String tickText = getString(R.string.notification_ticker_begin);
		Intent intent = new Intent(context, UpdateService.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.notification_contentText_begin));
		builder.setTicker(tickText);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setContentIntent(contentIntent);
		builder.setWhen(System.currentTimeMillis());
		notification = builder.getNotification();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(2000, notification);
	}

	/**
	 * Rebuilds the notification each tick. The percentage is downloadedBytes over totalBytes,
	 * rounded half-up to a whole percent, e.g. 1023 of 2048 gives 0.4995, shown as "50%".
	 */
	private void updateProgressNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.wewe;
		Intent intent = new Intent(UpdateService.this, UpdateService.class);
		PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 100, intent, 0);
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_download);
		DecimalFormat df = new DecimalFormat("0%");
		df.setMaximumFractionDigits(0);
		df.setRoundingMode(RoundingMode.HALF_UP);
		double value = 1.0 * downloadedBytes / totalBytes * 1.0;
		notification.contentView.setTextViewText(R.id.textView_notification, "下载进度: " + df.format(value));
		notification.contentIntent = contentIntent;
		notificationManager.notify(2000, notification);
	}

	/**
	 * Title and ticker take apkName from its last "V" onward, e.g. "appV2.1" gives "V2.1", so
	 * apkName must contain "V". Tapping opens the installer, and auto-cancel then removes the
	 * notification.
	 */
	private void showResultNotification(String result) {
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openInstaller(), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle(getString(R.string.update_wewenew) + " " + apkName.substring(apkName.lastIndexOf("V")));
		builder.setContentText(result);
		builder.setTicker(getString(R.string.update_wewenew) + " " + apkName.substring(apkName.lastIndexOf("V"))
				+ getString(R.string.more_wewe_update_text7));
		builder.setSmallIcon(R.drawable.app_downloaded_task);
		builder.setContentIntent(contentIntent);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		notification = builder.getNotification();
		notificationManager.notify(2000, notification);
	}

}
