/*
 * Runs the launch screen: onCreate opens the preferences and the two static database handles
 * shared through HandlerUtil, stops a running IM service, then after 800 ms calls checkFirstOpen.
 * On a first open that method shows the permission intro screen, and only its result 2020081 leads
 * on to requestPermissions; otherwise it requests the permissions directly. If the permissions are
 * granted, enterApp runs. If any are denied, showPermissionDialog runs instead, and both of its
 * buttons finish this screen. enterApp goes to auto-login when an account username is saved, and
 * also records the contact IDs and versions on a background thread. With no username it records
 * the day's first entry and opens the main tabs, starting InitValidateService first when the IM
 * service isn't instantiated.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.InitValidateService;
import com.galtedex.wewe.utils.HandlerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import myobfuscated.DatabaseHelper;
import myobfuscated.DateUtil;
import myobfuscated.DialogButton;
import myobfuscated.DialogCallback;
import myobfuscated.DialogUtil;
import myobfuscated.LocationDbUtil;
import myobfuscated.LoginManager;
import myobfuscated.Logger;
import myobfuscated.PermissionGrantListener;
import myobfuscated.PermissionRationale;
import myobfuscated.PermissionRequest;
import myobfuscated.PermissionRequest2;
import myobfuscated.PrefetchCallback;
import myobfuscated.ActivityManager2;
import myobfuscated.StringUtil;

/**
 * 初始化进入页面
 */
public class InitActivity extends Activity {
	/**
	 * Read once in onCreate; a non-empty value sends enterApp down the auto-login branch.
	 */
	private String username;
	private Context context;
	/**
	 * Passed as the first argument of the Logger calls here, except the prefetch callback, which
	 * passes "zh" directly.
	 */
	private String language = "zh";
	SharedPreferences preferences;
	/**
	 * Runs the delayed jumps from enterApp; onDestroy removes jumpToMainTask from it.
	 */
	private Handler handler = new Handler();
	private boolean resumed = true;
	/**
	 * The four group flags are set in the onDenied callback and together pick the dialog message.
	 */
	private boolean contactsDenied = false;
	private boolean callLogDenied = false;
    private boolean storageDenied = false;
    private boolean phoneStateDenied = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityManager2.getInstance().addActivity(this);
		Logger.info(language, "进入初始化页面");
		setContentView(R.layout.init);
		context = this;
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// 打开SharedPreferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty default when no account was ever stored, which leads enterApp to the non-login
		// branch.
		username = preferences.getString("account_username", "");
		// 打开数据库
		if (null == HandlerUtil.dbUtil || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		SharedPreferences.Editor editor = preferences.edit();
		// commit() writes synchronously, so the flag is on disk before the rest of startup runs.
		editor.putBoolean("wewe_isclosed", false);
		editor.commit();
		if (null == HandlerUtil.locationDbUtil
				|| !HandlerUtil.locationDbUtil.isOpen()) {
			HandlerUtil.locationDbUtil = new LocationDbUtil(this,
					R.raw.phoneland);
			HandlerUtil.locationDbUtil.open();
		}
		// load() runs on every create, even when an already open handle was reused.
		HandlerUtil.locationDbUtil.load();
		WeweApplication.autoAcceptFriendRequest = true;
		WeweApplication.disconnectOnFailure = true;
		// 停止已运行的IM服务
		if (IMService.isInstantiated()) {
			IMService.getInstance().stopSelf();
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkFirstOpen();
			}
		}, 800);
	}

	private void checkFirstOpen() {
		// Nothing in this class writes first_open, so it stays empty until the intro screen stores
		// something.
		String firstOpen = preferences.getString("first_open", "");
		if (TextUtils.isEmpty(firstOpen)) {
			// 第一次安装打开app，弹出提示用户权限的界面
			Intent intent = new Intent(this, WeWePermissionActivity.class);
			// The intro screen's answer comes back through onActivityResult with this request
			// code.
			startActivityForResult(intent, 202008);
		} else {
			requestPermissions();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 2020081 continues; any other result, such as backing out of the intro
		// screen, leaves this screen open with nothing further scheduled.
		if (requestCode == 202008
				&& resultCode == 2020081) {
			requestPermissions();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

    //请求权限
    public void requestPermissions() {
        // Six permissions in four groups (contacts, call log, storage, phone state); onDenied maps
        // each name back to one group flag.
        final String[] requestedPermissions = {
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",                    //通讯录权限
                "android.permission.READ_CALL_LOG",                                                         //通话记录权限
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",    //存储权限
                "android.permission.READ_PHONE_STATE"                                                       //设备信息权限
        };
        PermissionRequest.with(this).permission(requestedPermissions)
                .rationale(new PermissionRationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions,
                                              final PermissionRequest2 request2) {
                        // No explanation is shown; the request goes ahead at once.
                        request2.execute();
                    }
                })
                .onGranted(new PermissionGrantListener() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Logger.debug(language, "onGranted------------permissions size:"
                                + permissions.size());
                        for (String permission : permissions) {
                            Logger.debug(language, "onGranted----------permission:"
                                    + permission);
                        }
                        // enterApp is reached only from this callback.
                        enterApp();
                    }
                })
                .onDenied(new PermissionGrantListener() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Logger.warn(language, "onDenied------------permissions size:"
                                + permissions.size());
                        // Logs the denied subset computed again from the full requested array, as
                        // a cross-check against the list passed in.
                        Logger.warn(language, "==============" + PermissionRequest.getDeniedPermissions(context, requestedPermissions));;

                        // A group counts as denied if any one of its permissions appears in the
                        // list, e.g. WRITE_EXTERNAL_STORAGE alone sets storageDenied.
                        for (String permission : permissions) {    //部分权限被禁止，则走入禁止逻辑
                            Logger.warn(language, "onDenied----------permission:"
                                    + permission);
                            if (permission.equals("android.permission.READ_CONTACTS") || permission.equals("android.permission.WRITE_CONTACTS")) {
                                contactsDenied = true;
                            }
                            if (permission.equals("android.permission.READ_CALL_LOG")) {
                                callLogDenied = true;
                            }
                            if (permission.equals("android.permission.READ_EXTERNAL_STORAGE") || permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                storageDenied = true;
                            }
                            if (permission.equals("android.permission.READ_PHONE_STATE")) {
                                phoneStateDenied = true;
                            }
                        }
                        // Larger combinations are tested first, then each pair, then single groups.
                        if (contactsDenied && callLogDenied && storageDenied && phoneStateDenied) {
                            showPermissionDialog("请开启通讯录，通话记录，存储，设备信息权限，否则无法使用微微");
                        } else if (contactsDenied && callLogDenied && storageDenied) {
                            showPermissionDialog("请开启通讯录，通话记录，存储权限，否则无法使用微微");
                        } else if (contactsDenied && callLogDenied && phoneStateDenied) {
                            showPermissionDialog("请开启通讯录，通话记录，设备信息权限，否则无法使用微微");
                        } else if (contactsDenied && storageDenied && phoneStateDenied) {
                            showPermissionDialog("请开启通讯录，存储，设备信息权限，否则无法使用微微");
                        } else if (callLogDenied && storageDenied && phoneStateDenied) {
                            showPermissionDialog("请开启通话记录，存储，设备信息权限，否则无法使用微微");
                        } else if (contactsDenied && callLogDenied) {
                            showPermissionDialog("请开启通讯录，通话记录权限，否则无法使用微微");
                        } else if (contactsDenied && storageDenied) {
                            showPermissionDialog("请开启通讯录，存储权限，否则无法使用微微");
                        } else if (callLogDenied && storageDenied) {
                            showPermissionDialog("请开启通话记录，存储权限，否则无法使用微微");
                        } else if (contactsDenied && phoneStateDenied) {
                            showPermissionDialog("请开启通讯录，设备信息权限，否则无法使用微微");
                        } else if (callLogDenied && phoneStateDenied) {
                            showPermissionDialog("请开启通话记录，设备信息权限，否则无法使用微微");
                        } else if (storageDenied && phoneStateDenied) {
                            showPermissionDialog("请开启存储，设备信息权限，否则无法使用微微");
                        } else if (contactsDenied) {
                            showPermissionDialog("请开启通讯录权限，否则无法使用本应用");
                        } else if (callLogDenied) {
                            showPermissionDialog("请开启通话记录权限，否则无法使用本应用");
                        } else if (storageDenied) {
                            showPermissionDialog("请开启存储权限，否则无法使用本应用");
                        } else if (phoneStateDenied) {
                            showPermissionDialog("请开启设备信息权限，否则无法使用本应用");
                        }
                    }
                }).start();
    }

    /**
     * Both buttons finish this screen, so returning from system settings does not resume the
     * launch flow here.
     */
    public void showPermissionDialog(String message) {
        DialogButton ok = new DialogButton("", new DialogCallback() {
            @Override
            public void onClick() {
                // The settings intent is built by DialogUtil for this activity.
                startActivity(DialogUtil.buildSettingsIntent(InitActivity.this));
                finish();
            }
        });

        DialogButton cancel = new DialogButton("", new DialogCallback() {
            @Override
            public void onClick() {
                finish();
            }
        });

        DialogUtil.showConfirmDialog(context, R.layout.dialog_permission_setting, message, ok, cancel);
    }

	// 进入app
	public void enterApp() {
		// A saved username means an earlier login, so the user goes to the auto-login screen
		// instead of the main tabs.
		if (StringUtil.isNotEmpty(username)) {
			// The query runs on this background thread and continues even though this activity
			// finishes below.
			new Thread(new Runnable() {
				@Override
				public void run() {
					syncContacts();
				}
			}).start();
			// The callback only logs the code and result of the prefetch.
			LoginManager.getInstance().setPrefetchCallback(new PrefetchCallback() {
				@Override
				public void onResult(int code, String result) {
					Logger.info("zh", "预取号code=" + code + "result=" + result);
				}
			});
			// 跳转自动登录页面
			Intent intent = new Intent(context, LoginAutoActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out); // 淡出淡出
			// Finishing removes this screen from the back stack, so Back does not return to it.
			InitActivity.this.finish();
		} else {
			// 1.当天签到到记录
			String signDate = preferences.getString("init_first_date", "");
			Logger.warn(language, "=======================signLastDate:" + signDate);
			if (TextUtils.isEmpty(signDate)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("init_first_date", sdf.format(new Date()));
				editor.putInt("init_jump", 0);
				editor.commit();
			} else {
				Logger.debug(language, "signday:" + DateUtil.daysSince(signDate));
				long temp = DateUtil.daysSince(signDate);
				// When DateUtil.daysSince reports a positive count, the stored date is replaced
				// with today's; otherwise only init_jump is rewritten.
				if (temp > 0) { // 当天第一次签到
					Logger.warn(language, "今日第一次进程序。。。");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("init_first_date", sdf.format(new Date()));
					editor.putInt("init_jump", 0);
					editor.commit();
				} else {
					Logger.warn(language, "今日已多次进入程序。。。");
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("init_jump", 0);
					editor.commit();
				}
			}

			try {
				// If the IM service is already instantiated, the jump happens after 100 ms;
				// otherwise InitValidateService is started and the jump waits 2 seconds.
				if (IMService.isInstantiated()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								// On API 19 and above this flag is added to the window just before
								// leaving for the main tabs.
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
							}

							Intent intent = new Intent(InitActivity.this, MainTabActivity.class);
							startActivity(intent);
							InitActivity.this.finish();
						}
					}, 100);
				} else { // 服务未启动，启动服务
					startService(new Intent(this, InitValidateService.class));
					// 2 * 1000 = 2000 ms, using the jumpToMainTask field that onDestroy can
					// cancel.
					handler.postDelayed(jumpToMainTask, 2 * 1000); //2秒跳转
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending jump stops MainTabActivity from being started after this screen is
		// destroyed during the 2-second wait.
		handler.removeCallbacks(jumpToMainTask);
	}

	/**
	 * 同步手机通讯录联系人数据
	 */
	public void syncContacts() {

		// Builds "contactId-version," for each row; e.g. rows (12, 3) and (15, 1) give
		// "12-3,15-1," with a trailing comma.
		StringBuffer dff = new StringBuffer();
		String[] projection = { ContactsContract.RawContacts.CONTACT_ID,
				ContactsContract.RawContacts.VERSION, };

		long timeb = System.currentTimeMillis();
		Cursor con = null;
		try {
			con = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, null, null, null);
			// A null or empty cursor writes nothing, so any earlier SYNC data is kept.
			if (con != null && con.getCount() > 0) {
				con.moveToFirst();
				while (!con.isAfterLast()) {
					dff.append(con.getInt(con
							.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID))
							+ "-"
							+ con
									.getInt(con
											.getColumnIndex(ContactsContract.RawContacts.VERSION)));
					dff.append(",");
					con.moveToNext();
				}
				// Stored in a separate preferences file named "SYNC" under key "data"; mode 0 is
				// MODE_PRIVATE.
				SharedPreferences mSaveLocalConfig = getSharedPreferences(
						"SYNC", 0);
				SharedPreferences.Editor edit = mSaveLocalConfig.edit();
				edit.putString("data", dff.toString());
				edit.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so the cursor is always released and the elapsed
			// milliseconds are logged.
			if (con != null) {
				con.close();
			}
			long timee = System.currentTimeMillis();
			Logger.debug(language, "初始化数据耗时：" + (timee - timeb));
		}

	}

	/**
	 * Held in a field rather than posted as an anonymous runnable, so onDestroy can remove it from
	 * handler.
	 */
	private Runnable jumpToMainTask = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(InitActivity.this, MainTabActivity.class);
			startActivity(intent);
			InitActivity.this.finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out); // 淡出
		}
	};

}
