/*
 * The Application subclass sets up process-wide services at start and holds the app's shared
 * static state. When the class loads, static initializers fix the server hosts, and the wewe.host
 * system property can redirect all of them. onCreate then does the startup work. It initializes
 * the SDKs, registers an SD-card receiver and a connection receiver, and creates the storage
 * folders. It also reads the version and stored credentials and configures the image loader and
 * analytics channel. The connection receiver drives reconnects by scheduling messages on
 * IMService's handler, with a delay that grows with the number of failures. The SD-card receiver
 * records the media state in sdCardState and sdCardStatusText. Other classes reach the instance,
 * context and default preferences through the static getters, which depend on appContext being set
 * in onCreate.
 */
package com.galtedex.wewe;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.baidu.mapapi.SDKInitializer;
import com.db.ta.sdk.TaSDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.galtedex.wewe.model.FixedDialingNumber;
import com.galtedex.wewe.services.IMService;
import com.alsavo.wecall.uitls.VersionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import myobfuscated.AnalyticsConfig;
import myobfuscated.AppConstants;
import myobfuscated.AppInitializer;
import myobfuscated.AppStartup;
import myobfuscated.ContactItem;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.ServerConfig;
import myobfuscated.ShareInfo;
import myobfuscated.SignInInitCallback;
import myobfuscated.SignInSdk;
import myobfuscated.StoragePaths;

public class WeweApplication extends Application {
    public static long lastSyncTime;
    /**
     * Media state set by SdCardReceiver: 100 after a mount, 1 removed, 2 unmounted, 3 bad removal.
     * It stays 0 until the first such broadcast arrives.
     */
    public static int sdCardState;
    public static String cachedImagePath;
    public static String cachedVoicePath;
    /**
     * Filled in onCreate from the package info; it stays 0 if that lookup fails.
     */
    public static int appVersionCode;
    public static int appMode = 1;
    /**
     * Text for the current media state, written by SdCardReceiver; empty until the first media
     * broadcast.
     */
    public static String sdCardStatusText = "";
    public static String syncMode = "sync";
    public static int reconnectCount = 0;
    public static String inCallNumberKey = "incall_numer";
    public static String autoShareCameraKey = "incall_auto_share_camera";
    public static String onlineCheckHost = "chkonline@im.example";
    public static String serverHost = "im.example";
    public static String stunHost = "nat.example";
    public static boolean debugEnabled = false;
    /**
     * Storage folders relative to the root folder wewe. initDirectories creates each one, plus
     * thumbnail subfolders for image, camera, emoticons and location.
     */
    public static final String imageDir = "wewe" + File.separator + "image";
    public static final String voiceDir = "wewe" + File.separator + "voice";
    public static final String cameraDir = "wewe" + File.separator + "camera";
    public static final String emoticonsDir = "wewe"+File.separator+"emoticons";
    public static final String locationDir = "wewe" + File.separator + "location";
    public static final String recordsDir = "wewe" + File.separator + "records";
    public static final String channelDir = "wewe" + File.separator + "channel";
    public static int pingIntervalSeconds = 60;
    public static int maxRetryDelay = 1000;
    public static boolean mediaFlagX = false;
    public static boolean mediaFlagY = false;
    public static String serverIp="203.0.113.1";
    public static String backupServerIp="203.0.113.2";
    public static String serverPort="9876";
    public static String xmppPort="5222";
    public static String xmppHost="im.example";
    public static final String[] imageExtensions = new String[]{"jpg", "png", "gif", "tif", "bmp"};
    public static int maxRetryCount = 5;
    public static boolean flagH = false;
    public static boolean flagI = false;
    public static String lastChannelInfo = "";
    /**
     * Set to null by ConnectionReceiver whenever a connection broadcast arrives while no network
     * is available.
     */
    public static String lastConnectionInfo = "";
    public static ServerConfig primaryConfig = null;
    public static ServerConfig secondaryConfig = null;
    public static boolean flagN = false;
    public static boolean flagO = false;
    public static boolean flagP = false;
    public static boolean flagQ = true;
    public static int reconnectState = 0;
    public static boolean flagS = false;
    public static boolean flagT = false;
    public static long timestampU = 0;
    public static List<ContactItem> pendingMessages = new ArrayList();
    /**
     * When true, ConnectionReceiver still sends the disconnect intent on a failure, but it
     * schedules no reconnect and leaves its retry count unchanged.
     */
    public static boolean flagW = false;
    public static ArrayList<ShareInfo> contactList = null;
    public static boolean flagY = false;
    public static String stringZ ="";
    public static boolean flagAa = false;
    public static boolean flagAb = false;
    public static boolean flagAc = false;
    /**
     * Set in onCreate and cleared in onTerminate. getAppContext, getContext, getInstance and the
     * preference getters all read it.
     */
    private static Context appContext = null;
    public static boolean flagAd = false;
    public static boolean flagAe = false;
    public static boolean flagAf = true;
    /**
     * When false, failure and no-response broadcasts only cancel the pending handler message: no
     * disconnect intent is sent and no retry is scheduled.
     */
    public static boolean disconnectOnFailure = true;
    public static boolean flagAh = true;
    public static boolean flagAi = false;

    public static String freeHost = "dial.example";
    public static String contactHost = "addressbook.example";
    public static String amsHost = "accounts.example";
    public static String webSmsHost = "textmsg.example";
    public static String intelHost = "global.example";
    public static String callbackHost = "ringback.example";
    public static String zhufuHost = "greetings.example";
    public static String siteHost = "service.example";
    public static String gameHost = "games.example";
    public static String wwwHost = "home.example";
    public static String greetingHost = "navigator.example";
    public static String iosHost = "mobile.example";
    public static String contact2016Host = "addressbook2.example";
    public static String duobaoHost = "lottery.example";
    public static String apiHost = "api.example";
    public static String businessHost = "enterprise.example";
    public static String h5Host ="webapp.example";
    /**
     * The one host setting: the system property wewe.host (HOST[:PORT], e.g. 127.0.0.1:18080) points
     * every back-end host and server ip above at that machine; without it the given values stay.
     */
    static {
        // Static initializers run in textual order, so this block runs after the field
        // initializers above it and overrides them. Moved above those declarations, it would let
        // their literal values win again.
        String host = System.getProperty("wewe.host");
        if (host != null && host.length() > 0) {
            freeHost = contactHost = amsHost = webSmsHost = intelHost = callbackHost = zhufuHost = siteHost
                    = gameHost = wwwHost = greetingHost = iosHost = contact2016Host = duobaoHost = apiHost
                    = businessHost = h5Host = host;
            // Only the part before the first colon goes to the server ip fields, so HOST:PORT
            // yields HOST, while the hosts above keep the port. A value with no colon is used
            // whole.
            serverIp = backupServerIp = host.split(":")[0];
        }
    }

    public static int counterAA = 0;
    public static int counterAB = 0;
    public static boolean flagAC =true;

    public static List<FixedDialingNumber> fixedDialingNumbers = new ArrayList();
    // Statics that other files read and write.
    public static boolean reconnectFlag = false;
    public static boolean needReconnect = false;
    /** A number handed to MainTabActivity (from a notification) to put on the dial pad. */
    public static String notificationPhone = null;
    public static boolean recallActive = false;
    public static boolean inContactSyncPage = false;
    public static boolean forcedLogout = false;
    /** Voice-message (call record) chat mode, set by ChattingActivity. */
    public static boolean isCallRecordMode = false;
    public static boolean groupMessageMode = false;
    public static boolean withTargetInfo = false;
    public static boolean withTargetGroupInfo = false;
    public static boolean callCreated = false;
    public static boolean autoAcceptFriendRequest = false;
    public static boolean callConnected = false;
    public static float proximityThreshold = 3.0f;
    public static boolean callInProgress = false;
    public static boolean callScreenActive = false;
    /** The chat open on screen; no notification is shown for it. */
    public static String currentChatId = null;
    public static boolean isChatting = false;
    public static boolean locationChatSupported = false;
    public static int maxRecordSeconds = 60;
    public static long minRecordTipMillis = 50000L;
    public static boolean newMessageFlag = false;
    public static boolean tracelessSupported = false;
    public static boolean isCallRecording = false;
    public static boolean callFragmentShown = false;
    public static boolean keyboardBottomShown = false;
    public static boolean keyboardHidden = false;
    public static boolean liangPhoneHasUpdate = false;
    public static int liangPhoneVersion = 0;
    public static Object freeObtainReference = null;
    public static String imageCacheDirName = imageDir;
    public static boolean groupCallShowing = false;
    public static int missedCount = 0;
    public static boolean needRefreshDetection = false;
    public static boolean phoneBound = false;
    public static String userFolder = "wewe";
    public static String firstUseFdnKey = "is_first_use_fdn";
    /**
     * Default shared preferences, read in onCreate and by the change listener; null until onCreate
     * runs.
     */
    private SharedPreferences preferences;
    /**
     * Kept in a field because SharedPreferences holds its change listeners weakly. A listener
     * referenced only at registration could be collected and stop updating hasCredentials.
     */
    private final PreferenceChangeListener preferenceListener = new PreferenceChangeListener();
    private SdCardReceiver sdCardReceiver = new SdCardReceiver();
    /**
     * One instance of each receiver lives for the whole process, so ConnectionReceiver's retry
     * count carries over from one broadcast to the next.
     */
    private ConnectionReceiver connectionReceiver = new ConnectionReceiver();
    public static boolean flagAF = false;
    /**
     * True only when the stored username and password are both non-empty. Computed in onCreate and
     * refreshed by PreferenceChangeListener.
     */
    private boolean hasCredentials;
    private boolean loggedIn;
    /**
     * Declared as Handler but assigned only through setHandler, which takes a UiHandler, so
     * getHandler's cast holds. Null until set.
     */
    private Handler handler = null;

    public void setHandler(AppConstants.UiHandler handler) {
        this.handler = handler;
    }

    public AppConstants.UiHandler getHandler() {
        return ((AppConstants.UiHandler) this.handler);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.getInstance().init(this);
        // Stored before the SDK and receiver setup that follows, so code run from there can reach
        // the context through the static getters.
        WeweApplication.appContext = this;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The sign-in SDK is set up only when auto login is off, and an unset key counts as off.
        // The callback just logs the result code and text.
        if (!this.preferences.getBoolean("auto_login", false)) {
            SignInSdk.getInstance()
                    .init(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_SECRET",
                            new SignInInitCallback() {

                                @Override
                                public void onResult(int code, String str) {
                                    Logger.e("zh", "初始化code=" + code + "result=="
                                            + str);
                                }
                            });
        }
        // These SDKs get the application context during Application.onCreate, which runs before
        // any activity of the app is created.
        TaSDK.init(this);
        SDKInitializer.initialize(this);
        IntentFilter sdCardFilter = new IntentFilter();
        sdCardFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        sdCardFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        sdCardFilter.addAction("android.intent.action.MEDIA_REMOVED");
        sdCardFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        // Media broadcasts carry a file: URI as data, and a filter with no data scheme does not
        // match intents that have data. Without this line, none of the four actions would arrive.
        sdCardFilter.addDataScheme("file");
        registerReceiver(this.sdCardReceiver, sdCardFilter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtedex.wewe.intent.action.ACTION_CONTECT_FAILED");
        filter.addAction("com.galtedex.wewe.intent.action.CONNECTED");
        filter.addAction("com.galtedex.wewe.intent.action.ACTION_NO_RESPONSE");
        filter.addAction("com.galtedex.wewe.intent.action.ACTION_CONTECT_PING");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps these actions to senders inside the
        // app. Older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.connectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.connectionReceiver, filter);
        }
        initDirectories();
        try {
            WeweApplication.appVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure, the stack trace is printed and appVersionCode keeps its previous value.
            e.printStackTrace();
        }

        String username = this.preferences.getString("account_username", "");
        String password = this.preferences.getString("account_password", "");
        // An unset key reads as the empty default, so a missing username or password gives false.
        this.hasCredentials = !"".equals(username) && !"".equals(password);
        // Registered after the first computation, so later edits to either key keep hasCredentials
        // current.
        this.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
        initImageLoader();
        // Market code and channel are joined with an underscore: 12 and store give 12_store. A
        // null from either helper becomes the text null inside the string.
        String channel = VersionUtil.getMarketCode(this, getClass()) + "_" + VersionUtil.getChannel(this, 1);
        String channelName = "小米";
        if (channel != null) {
            // The name is the second underscore field, so 12_store gives store. If the channel
            // part is empty, 12_ splits to a single element because trailing empty strings are
            // dropped, and the default name is kept. A market code that contains an underscore
            // shifts the fields.
            String[] tChannels = channel.split("_");
            if (tChannels != null && tChannels.length >= 2)
                channelName = tChannels[1].toString();
        }
        Logger.log("channel:","channel = "+channel + "---channelName:" + channelName);

        // With the example above, the logger gets 12_store_store.
        Logger.setChannel(channel+"_"+channelName);

        // Analytics receives only the channel name, not the full market_channel string.
        AnalyticsConfig.init(this, null, channelName, 1, null);

        // Runs last, after the receivers, folders, preferences and image loader are ready.
        AppStartup.init(this);

    }

    /**
     * Creates the root folder first and then each subfolder, with parents listed before their
     * children. The log folder has no constant of its own.
     */
    private void initDirectories() {
        StoragePaths.createDir("wewe");
        StoragePaths.createDir(imageDir);
        StoragePaths.createDir(imageDir + File.separator + "thumbnail");
        StoragePaths.createDir(voiceDir);
        StoragePaths.createDir(cameraDir);
        StoragePaths.createDir(cameraDir + File.separator + "thumbnail");
        StoragePaths.createDir(emoticonsDir);
        StoragePaths.createDir(emoticonsDir + File.separator + "thumbnail");
        StoragePaths.createDir(locationDir);
        StoragePaths.createDir(locationDir + File.separator + "thumbnail");
        StoragePaths.createDir(recordsDir);
        StoragePaths.createDir("wewe" + File.separator + "log");
        StoragePaths.createDir(channelDir);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, never on production devices, so
        // this cleanup should not be counted on to run.
        super.onTerminate();
        this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        unregisterReceiver(this.sdCardReceiver);
        unregisterReceiver(this.connectionReceiver);
        // Cleared last; from here on, getContext and getInstance return null.
        appContext = null;
    }

    public static Context getAppContext() {
        return WeweApplication.appContext;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void initImageLoader() {
        // Every image uses the same placeholder while loading, on failure and for an empty URI.
        // Each is cached in memory and on disk and fades in over 300 ms.
        DisplayImageOptions.Builder defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.detection_dp_default).showImageOnFail(R.drawable.detection_dp_default).showImageForEmptyUri(R.drawable.detection_dp_default).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300));

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // Keeps one decoded size per image in memory instead of one per target size.
        config.denyCacheImageMultipleSizesInMemory();
        config.defaultDisplayImageOptions(defaultOptions.build());
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 100 MB: 100 × 1024 × 1024 = 104,857,600 bytes.
        config.diskCacheSize(100 * 1024 * 1024);
        // LIFO: the most recently queued load request runs first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Must run before any other ImageLoader use, because the library refuses to display images
        // until init has been called.
        ImageLoader.getInstance().init(config.build());
    }

    class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        public PreferenceChangeListener() {
        }

        /**
         * @see SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
         * java.lang.String)
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // Reacts only to the two account keys and re-reads both, since changing either one can
            // flip hasCredentials. Other keys are ignored.
            if ("account_username".equals(key) || "account_password".equals(key)) {
                String username = WeweApplication.this.preferences.getString("account_username", "");
                String password = WeweApplication.this.preferences.getString("account_password", "");
                WeweApplication.this.hasCredentials = !"".equals(username) && !"".equals(password);
            }
        }
    }

    class ConnectionReceiver extends BroadcastReceiver {
        /**
         * Counts failures since the last successful connect or no-response reset; retryDelay reads
         * it.
         */
        private int retryCount = 0;

        private ConnectionReceiver() {
        }

        /**
         * Delay in ms by retry count: 0–3 gives 4 s, 4–8 gives 30 s, 9–13 gives 60 s, and 14 or
         * more gives 5 min. For example, the fifth scheduled retry (count 4) waits 30000 ms.
         */
        private int retryDelay() {
            int delay = 4000;
            if (this.retryCount > 13) {
                delay = 300000;
            } else if (this.retryCount > 8) {
                delay = 60000;
            } else if (this.retryCount > 3) {
                delay = 30000;
            }
            return delay;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (IMService.isInstantiated()) {
                // Every broadcast first cancels any pending message 1, the one this receiver
                // schedules below, so at most one retry is queued at a time. A ping also queues
                // message 11 for 60 s later.
                IMService.getInstance().getServiceHandler().removeMessages(1);
                if (action.equals("com.galtedex.wewe.intent.action.ACTION_CONTECT_PING")) {
                    IMService.getInstance().getServiceHandler().sendEmptyMessageDelayed(11, 60000);
                }
            }
            // With no network, the retry just cancelled is not rescheduled and only
            // lastConnectionInfo is cleared.
            if (!NetworkUtil.isNetworkAvailable(WeweApplication.this)) {
                WeweApplication.lastConnectionInfo = null;
            } else if (!action.equals("com.galtedex.wewe.intent.action.ACTION_CONTECT_FAILED")
                    && !action.equals("com.galtedex.wewe.intent.action.ACTION_NO_RESPONSE")) {
                // A connect resets the backoff to 4 s; a ping that reaches this branch does
                // nothing more.
                if (action.equals("com.galtedex.wewe.intent.action.CONNECTED")) {
                    this.retryCount = 0;
                }
            } else if (WeweApplication.disconnectOnFailure) {
                // From API 26, the service is started as a foreground service. Either way, the
                // intent is limited to this package.
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(new Intent("com.galtedex.wewe.intent.action.DISCONNECT").setPackage(context.getPackageName()));
                }else {
                    context.startService(new Intent("com.galtedex.wewe.intent.action.DISCONNECT").setPackage(context.getPackageName()));
                }
                // Scheduling a reconnect needs the service's handler, so without a running
                // IMService only the disconnect intent goes out.
                if (IMService.isInstantiated()) {
                    if (action.equals("com.galtedex.wewe.intent.action.ACTION_NO_RESPONSE")) {
                        // A no-response restarts the backoff at the shortest delay, while repeated
                        // connect failures keep raising it.
                        this.retryCount = 0;
                    }
                    if (!WeweApplication.flagW) {
                        // The delay is read and logged, then the count is raised, so both calls
                        // see the same count: counts 0–3 give 4000 ms each.
                        IMService.getInstance().getServiceHandler().sendEmptyMessageDelayed(1, retryDelay());
                        Logger.e("SMACK", "timeDelay=" + retryDelay());
                        this.retryCount++;
                    }
                }
            }
        }
    }

    class SdCardReceiver extends BroadcastReceiver {
        private SdCardReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A mount sets state 100 and the ready text. Every other action sets the no-card text
            // and then one of the codes below.
            if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
                WeweApplication.sdCardState = 100;
                WeweApplication.sdCardStatusText = "SD卡可以使用";
            } else {
                WeweApplication.sdCardStatusText = getString(R.string.chatting_no_sdcard);
            }
            if (intent.getAction().equals("android.intent.action.MEDIA_REMOVED")) {
                WeweApplication.sdCardState = 1;
            } else if (intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
                WeweApplication.sdCardState = 2;
            } else if (intent.getAction().equals("android.intent.action.MEDIA_BAD_REMOVAL")) {
                WeweApplication.sdCardState = 3;
            }
        }
    }

    // Members the com.alsavo.wecall files use
    private static String hostOr(String given) {
        // Returns the whole property, port included, when it is set and non-empty, and otherwise
        // the given default. So hostOr("") is empty exactly when the property is unset or empty.
        String h = System.getProperty("wewe.host");
        return h != null && h.length() > 0 ? h : given;
    }
    public static String ip = hostOr("users.example"), ip1 = hostOr("ads.example"), ip2 = hostOr("stats.example"),
            ip5 = hostOr("cloud.example"), ip6 = hostOr("ringback.example"), ip13 = hostOr("backup.example"),
            H5_ip = hostOr("webapp.example"), qrcodeHost = hostOr("qrcode-api.example"),
            // under the host setting the finance site keeps a path of its own, so that only its pages take the gesture lock
            financeHost = hostOr("").isEmpty() ? "finance.example" : hostOr("") + "/licai",
            licaiUrl = hostOr("").isEmpty() ? "https://testlicai1.finance.example:8866" : "http://" + financeHost;
    /**
     * The port is split off the SIP host, so h:80 gives h; SIP_SERVER_PORT stays 5060 in every
     * case.
     */
    public static String SIP_FAST_SERVER = hostOr("sip.example").split(":")[0], SIP_SERVER_PORT = "5060";
    /**
     * Adds a leading separator, giving /wewe/records where File.separator is /.
     */
    public static final String WEWE_RECORDS_DIR = "/" + recordsDir;
    public static final String OneKey_List_name = "one_key_list", isFirstUseOneKey = "is_first_use_one_key";
    public static List<com.alsavo.wecall.model.OneKeyNumber> oneKeyNumberList = new ArrayList<>();
    public static com.alsavo.wecall.uitls.DataSave dataSave = new com.alsavo.wecall.uitls.DataSave(null, "wewe_data");
    public static boolean isCalling, allowRecordFlag, toCallStyleSettingActivityFromDialog, KeyPadIsShow, inputHasNum,
            digitIsClick, FinishLoadNumber;

    public static Context getContext() {
        return appContext;
    }

    public static WeweApplication getInstance() {
        // Casts the stored context, so it returns the running Application after onCreate, and null
        // before that or after onTerminate.
        return (WeweApplication) appContext;
    }

    /** The newer screens' store: the one LoginActivity saves the account in. */
    public static SharedPreferences getSpfModePrivate() {
        return getSpfDafault();
    }

    public static SharedPreferences getSpfDafault() {
        // Reads appContext, so it needs onCreate to have run first.
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public float getFontScale() {
        // Defaults to 1.0 when no font scale has been saved.
        return getSpfDafault().getFloat("font_scale", 1.0f);
    }
}
