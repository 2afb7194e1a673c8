/*
 * Runs a sticky Android service that owns the XMPP connection, a single background handler thread
 * and two retry queues for outgoing chats and read receipts. Start intents are turned into handler
 * message codes by dispatchIntent and run one at a time on the worker looper, which connects,
 * sends, updates rows in the chat content provider and broadcasts results. Messages waiting for
 * delivery acks sit in two concurrent maps keyed by message id; they are filled from the database
 * at startup and on each send, drained by daemon resend threads, and cleared when acks arrive. The
 * service also watches contacts and the call log, posts missed-call notifications with a callback
 * button, and publishes itself through a static instance set in onCreate and cleared in onDestroy.
 */
package com.galtedex.wewe.services;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.jingle.JingleService;
import com.galtedex.wewe.model.SignAfterInfo;
import com.galtedex.wewe.services.aidl.IXmppConnection;
import com.galtedex.wewe.services.aidl.IXmppFacade;
import com.galtedex.wewe.ui.CallBackActivity;
import com.galtedex.wewe.ui.MainTabActivity;
import com.galtedex.wewe.ui.SignAfterActivity;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.utils.UdpUtil;
import com.galtedex.wewe.utils.WeweBroadcastReceiver;
import com.galtedex.wewesdk.sdkCore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import myobfuscated.ApiLevel;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.CallManager;
import myobfuscated.ChatContract;
import myobfuscated.CheckOnlineProvider;
import myobfuscated.ContactCache;
import myobfuscated.ContactInfo2;
import myobfuscated.ContactMessageStore;
import myobfuscated.ContactStats3Provider;
import myobfuscated.ContactStatsProvider;
import myobfuscated.ContactsUris;
import myobfuscated.ServiceHost;
import myobfuscated.DatabaseHelper;
import myobfuscated.DeviceSpecificProvider;
import myobfuscated.FeedbackIQ;
import myobfuscated.Logger;
import myobfuscated.LoginChecker;
import myobfuscated.NetworkUtil;
import myobfuscated.PingThread;
import myobfuscated.ServiceResources;
import myobfuscated.StringUtil;
import myobfuscated.UrlBuilder;
import myobfuscated.WeweExtProvider;
import myobfuscated.WeweVCard;
import myobfuscated.WeweVersionProvider;
import myobfuscated.XmppSettings;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.JingleProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.pubsub.provider.EventProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemsProvider;
import org.jivesoftware.smackx.pubsub.provider.MoodProvider;
import org.jivesoftware.smackx.pubsub.provider.PubSubProvider;
import org.json.JSONObject;

/**
 * Most state is changed on the worker looper thread, but the resend threads, content observers,
 * the ad thread and the config thread read the same fields from other threads, which is why the
 * pending maps and lookup cache are concurrent maps.
 */
public class IMService extends Service {

    // 服务处理的Intent动作
    private static final String INTENT_CONNECT = "com.galtedex.wewe.intent.action.CONNECT";
    private static final String INTENT_DISCONNECT = "com.galtedex.wewe.intent.action.DISCONNECT";
    private static final String INTENT_SEND_MESSAGE = "com.galtedex.wewe.intent.action.SEND_MESSAGE";
    private static final String INTENT_SEND_READED_MESSAGE = "com.galtedex.wewe.intent.action.SEND_READED_MESSAGE";
    private static final String INTENT_SEND_PACKET = "com.galtedex.wewe.intent.action.SEND_PACKET";
    private static final String INTENT_ADD_CONTACT = "com.galtedex.wewe.intent.action.ADD_CONTACT";
    private static final String INTENT_MESSAGE_RECEIVE = "com.galtedex.wewe.intent.action.MESSAGE_RECEIVE";
    private static final String INTENT_GET_PHOTO = "com.galtedex.wewe.intent.action.GET_PHOTO";
    /**
     * dispatchIntent maps this action to MESSAGE_KEEPALIVE, so repeating pings arrive as intents
     * rather than as a self-rescheduling handler message.
     */
    private static final String ACTION_CONTECT_PING = "com.galtedex.wewe.intent.action.ACTION_CONTECT_PING";

    // 服务发出的广播
    private static final String INTENT_FEEDBACK_ERROR = "com.galtedex.wewe.intent.action.FEEDBACK_ERROR";
    private static final String INTENT_FEEDBACK_SUCCESS = "com.galtedex.wewe.intent.action.FEEDBACK_SUCCESS";
    private static final String INTENT_DISCONNECTED = "com.galtedex.wewe.intent.action.DISCONNECTED";
    private static final String INTENT_CONNECTING = "com.galtedex.wewe.intent.action.CONNECTING";
    private static final String INTENT_CONNECTED = "com.galtedex.wewe.intent.action.CONNECTED";
    /**
     * Broadcast from both failure paths of MESSAGE_CONNECT: a false return from connectXmpp and a
     * RemoteException thrown during the connect.
     */
    private static final String ACTION_CONTECT_FAILED = "com.galtedex.wewe.intent.action.ACTION_CONTECT_FAILED";
    private static final String ACTION_UPLOAD_PHOTO = "com.galtedex.wewe.intent.action.ACTION_UPLOAD_PHOTO";
    /**
     * Used as a broadcast action after each missed-call notification, even though its string uses
     * an extra-style prefix.
     */
    private static final String INTENT_MISSED_CALL_COUNT_CHANGE = "com.galtedex.wewe.intent.extra.MISSED_CALL_COUNT_CHANGE";

    /**
     * Written to the connection_resource preference and used as the resource in the feedback IQ's
     * from address, so both places carry the same value.
     */
    private static final String DEFAULT_RESOURCE = "02";

    // serviceHandler处理的消息
    private static final int MESSAGE_CONNECT = 1;
    private static final int MESSAGE_DISCONNECT = 2;
    private static final int MESSAGE_SEND = 3;
    private static final int MESSAGE_ADD = 5;
    private static final int MESSAGE_RECEIVE = 6;
    /**
     * dispatchIntent never produces this code or codes 13 to 19, so those messages reach the
     * handler only when posted to it directly, for example through getServiceHandler.
     */
    private static final int MESSAGE_AUTHORIZATION_SUCCESS = 7;
    private static final int MESSAGE_SEND_PACKET = 8;
    private static final int MESSAGE_GET_PHOTO = 9;
    private static final int MESSAGE_FETCH_SERVER_CONFIG = 10;
    private static final int MESSAGE_KEEPALIVE = 11;
    private static final int MESSAGE_SEND_READED = 12;
    private static final int MESSAGE_RECEIPT_RECEIVE = 13;
    private static final int MESSAGE_SHOW_NOTIFY_PAGE = 14;
    private static final int MESSAGE_JOIN_ADTHREAD = 15;
    private static final int MESSAGE_SHOW_PUSH_NOTIFICATION = 19;

    // chatStatusChangeHandler处理的消息
    private static final int MESSAGE_CHATSTATUS_CHANGE = 7;

    /**
     * Static handle to the running service: assigned in onCreate before any worker starts and
     * nulled in onDestroy; getInstance throws while it is null, and the inner observers and cursor
     * loader read it directly.
     */
    static private IMService instance = null;
    // Android notification manager
    private NotificationManager notificationManager;
    // Handler class that handles messages
    private Handler serviceHandler;
    // Preferences
    private SharedPreferences prefs;
    // XMPP连接
    private XmppConnectionAdapter connectionAdapter;
    /**
     * Rebuilt from preferences at the start of each connectXmpp so that server values written by
     * fetchServerConfig take effect; disconnectXmpp sets it to null.
     */
    private XmppSettings connConfig;
    /**
     * Set true after the first connect attempt whether it succeeded, failed or threw a
     * RemoteException.
     */
    private boolean initialized;
    // XMPP Facade (用来一个为应用程序提供接口)
    private IXmppFacade.Stub facadeStub;
    private Context context = this;

    /**
     * Null when onCreate builds the facade; connectXmpp creates it against the new connection and
     * pushes it into the facade with set.
     */
    private JingleService jingleService;

    /**
     * Chats sent but not yet acknowledged, keyed by message id, so sending the same id again
     * replaces the entry instead of duplicating it; MESSAGE_RECEIVE removes the id once the server
     * acks it.
     */
    private Map<Long, Message> pendingChatMessages = new ConcurrentHashMap<Long, Message>();
    /**
     * Read receipts awaiting acknowledgement, keyed by message id; removed by MESSAGE_RECEIVE or
     * by a MESSAGE_RECEIPT_RECEIVE that carries no status.
     */
    private Map<Long, Message> pendingReceiptMessages = new ConcurrentHashMap<Long, Message>();
    /**
     * Recreated whenever the previous thread has ended and its map has work again, because a
     * finished Thread cannot be restarted.
     */
    private ChatResendThread chatResendThread;
    private ReceiptResendThread receiptResendThread;
    /**
     * Registered for screen on and off in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver screenLockReceiver = new ScreenLockReceiver();
    private BroadcastReceiver connectivityReceiver = new WeweBroadcastReceiver();
    /**
     * Created lazily by acquireWifiLock; it is not reference counted, so a single release undoes
     * any number of acquires.
     */
    private WifiManager.WifiLock wifiLock;

    private ContactMessageStore chatDao;
    /**
     * Null until the first connectXmpp creates an adapter, so getConnection returns null before
     * that.
     */
    private IXmppConnection.Stub connectionStub;
    /**
     * Looper of the worker HandlerThread; quitting it in onDestroy stops both handlers built on
     * it.
     */
    private Looper looper;
    private ContactObserver contactObserver;
    private CallLogObserver callLogObserver;// 监听通话记录

    // 会话管理
    private CallManager sessionManager;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, well inside the int range.
     */
    private final int cleanupIntervalMs = 24 * 60 * 60 * 1000;
    /**
     * Maps a user id to the time its vCard was last requested, used by MESSAGE_GET_PHOTO to
     * throttle requests and emptied daily by CacheClearTask.
     */
    private ConcurrentHashMap<String, Long> lookupTimes = new ConcurrentHashMap<String, Long>();
    private Timer timer;
    private CacheClearTask cacheClearTask;
    private String ringtoneName;

    /**
     * Returns the live map itself, so callers see and change the same entries the photo throttle
     * uses.
     */
    public ConcurrentHashMap<String, Long> getLookupTimes() {
        return lookupTimes;
    }

    /**
     * Set true after a failed connect or a disconnect so the next MESSAGE_CONNECT asks UdpUtil for
     * server addresses again before connecting.
     */
    private boolean serverRefreshNeeded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and above a notification can only be posted on an existing channel, so a
        // channel is created and the service goes foreground with a blank notification; older
        // releases skip the foreground call.
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("001", "wewe", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "001").build();
            startForeground(1, notification);
        }
        Logger.error("zh", "启动service1");
        // Published before the handlers and observers are built, since code reached from them
        // calls getInstance or reads instance.
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The remote config fetch runs on its own thread and is never awaited, so the connect
        // sequence can start before UrlBuilder has the values.
        loadRemoteConfig();
        // 用来读取preference.xml这个资源配置文件
        PreferenceManager.setDefaultValues(IMService.this, R.xml.preferences, true);
        sessionManager = CallManager.getInstance(this);
        // 初始化handler
        HandlerThread handlerThread = new HandlerThread("WEWEServiceThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
        serviceHandler = new ServiceMessageHandler(looper);
        // A second handler on the same looper, so its messages and this service's messages run one
        // after another on one thread.
        HandlerUtil.serviceHandler = new ServiceHost.ServiceHandler(looper, this);
        // Queued before MESSAGE_CONNECT, and the looper handles messages in order, so the server
        // addresses are fetched and committed before the first connect reads them.
        android.os.Message message = android.os.Message.obtain(serviceHandler, MESSAGE_FETCH_SERVER_CONFIG);
        message.sendToTarget();

        // 初始化Smack
        ProviderManager pm = ProviderManager.getInstance();

        // 注册Openfire提供扩展并启用服务
        registerProviders(pm);
        // Incoming subscription requests are not accepted automatically; the app has to answer
        // them itself.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

        connConfig = new XmppSettings(prefs);

        // The adapter built here is not connected; connectXmpp replaces it with a fresh one unless
        // it is already authenticated.
        connectionAdapter = new XmppConnectionAdapter(connConfig.getConnectionConfig(), connConfig.getLogin(), connConfig.getPassword(), IMService.this);
        // 将conn这个connection的Stub加入到facade中
        facadeStub = new XmppFacade(connectionAdapter, jingleService);
        // 初始化notification
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // 初始化ChatDao
        chatDao = new ContactMessageStore(getApplicationContext().getContentResolver());

        // 监听屏幕上锁的时候
        IntentFilter screenLockFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenLockFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Must be matched by the unregister call in onDestroy, or the platform reports a leaked
        // receiver.
        registerReceiver(screenLockReceiver, screenLockFilter);

        // 注册网络连接改变监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, filter);

        // Query pending messages from database
        MessageQueryHandler queryHandler = new MessageQueryHandler(getContentResolver());
        // The query runs in the background and its cursor is delivered to onQueryComplete on this
        // main thread, where the resend threads are started.
        queryHandler.loadPendingChats();

        // 初始化一个及时清除查找用户时间缓存的定时器
        timer = new Timer();
        cacheClearTask = new CacheClearTask(lookupTimes);
        // First run one day after creation, then once a day, clearing the photo request cache.
        timer.scheduleAtFixedRate(cacheClearTask, cleanupIntervalMs, cleanupIntervalMs);

        Logger.error("zh", "启动service2");

        // 连接服务器，并在一分钟后发送心跳
        android.os.Message msg = android.os.Message.obtain(serviceHandler, MESSAGE_CONNECT);
        // Connects on the worker thread; the single keepalive below fires after 60,000 ms, and the
        // handler case does not post itself again.
        msg.sendToTarget();
        serviceHandler.sendEmptyMessageDelayed(MESSAGE_KEEPALIVE, 60000);

        // 监听通讯录和通话记录
        contactObserver = new ContactObserver(serviceHandler);
        // Dispatched on the worker looper and watching descendant URIs too, so any change under
        // the phone filter URI triggers a refresh.
        getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, true, contactObserver);
        // With a null handler, onChange is called on a binder thread rather than a looper thread.
        callLogObserver = new CallLogObserver(null);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);

        IntentFilter missedCallFilter = new IntentFilter();
        // missedCallAction is declared further down, but field initializers run when the object is
        // built, so it already holds its value here.
        missedCallFilter.addAction(missedCallAction);
        callBackReceiver = new CallBackReceiver();
        registerReceiver(callBackReceiver, missedCallFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // 服务返回必须是一个binder对象
        return facadeStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind rather than onBind when clients bind
        // again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.error("zh", "onStartCommand intent:" + intent);
        // A sticky restart after the process was killed delivers a null intent, which is only
        // logged.
        if (intent != null) {
            Logger.error("zh", "IMService onStartCommand:" + intent.getAction());
            dispatchIntent(intent);
        }
        // Asks the system to recreate the service after it is killed, with a null intent.
        return START_STICKY;
    }

    /**
     * Maps each known action to a handler code and passes the intent extras as msg.obj; the
     * handler cases that read msg.obj cast it to a Bundle. Unknown actions are logged and dropped.
     */
    private void dispatchIntent(Intent intent) {
        android.os.Message msg = null;
        String action = intent.getAction();
        if (INTENT_CONNECT.equals(action)) {
            msg = serviceHandler.obtainMessage(MESSAGE_CONNECT, intent.getExtras());
        } else if (INTENT_DISCONNECT.equals(action)) {
            msg = serviceHandler.obtainMessage(MESSAGE_DISCONNECT, intent.getExtras());
        } else if (INTENT_SEND_MESSAGE.equals(action)) {
            // 发送消息
            msg = serviceHandler.obtainMessage(MESSAGE_SEND, intent.getExtras());
        } else if (INTENT_SEND_READED_MESSAGE.equals(action)) {
            // 发送已读消息
            msg = serviceHandler.obtainMessage(MESSAGE_SEND_READED, intent.getExtras());
        } else if (INTENT_SEND_PACKET.equals(action)) {
            // 发送包
            msg = serviceHandler.obtainMessage(MESSAGE_SEND_PACKET, intent.getExtras());
        } else if (INTENT_ADD_CONTACT.equals(action)) {
            // 增加用户
            msg = serviceHandler.obtainMessage(MESSAGE_ADD, intent.getExtras());
        } else if (INTENT_MESSAGE_RECEIVE.equals(action)) {
            // 收到消息
            msg = serviceHandler.obtainMessage(MESSAGE_RECEIVE, intent.getExtras());
        } else if (INTENT_GET_PHOTO.equals(action)) {
            // 从vcard获取用户头像
            msg = serviceHandler.obtainMessage(MESSAGE_GET_PHOTO, intent.getExtras());
        } else if (ACTION_CONTECT_PING.equals(action)) {
            msg = serviceHandler.obtainMessage(MESSAGE_KEEPALIVE, intent.getExtras());
        } else {
            Logger.warn("zh", "Unknown intent " + intent);
        }
        if (msg != null) {
            serviceHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every notification this app posted, including the missed-call and push
        // notifications.
        notificationManager.cancelAll();

        unregisterReceiver(screenLockReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(callBackReceiver);
        // Ends any active call in the SDK before the connection and looper go away.
        sdkCore.hangUp();
        if (contactObserver != null) {
            getContentResolver().unregisterContentObserver(contactObserver);
        }
        if (callLogObserver != null) {
            getContentResolver().unregisterContentObserver(callLogObserver);
        }
        CallManager.release(this);
        ServiceResources.release();

        cacheClearTask.cancel();
        timer.cancel();
        // Unlike disconnectXmpp, this disconnect runs on the main thread without a timeout.
        if (connectionAdapter != null) {
            connectionAdapter.disconnect();
        }
        if (looper != null) {
            // Pending handler messages are discarded, so queued sends are lost here; the rows
            // still held in the database with status 1 are reloaded by the next onCreate.
            looper.quit();
        }

        instance = null;
    }


    // 注册Openfire提供扩展并启用服务
    private void registerProviders(ProviderManager pm) {

        // Each element name and namespace pair tells Smack which parser builds an incoming IQ or
        // extension; registering a pair again replaces the earlier provider for it.
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());

        DelayInfoProvider delayInfoProvider = new DelayInfoProvider();
        pm.addExtensionProvider("delay", "urn:xmpp:delay", delayInfoProvider);

        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());
        // App-specific IQ namespace parsed by its own provider; the ones below follow the same
        // pattern for stats, online checks, version and device data.
        pm.addIQProvider("query", "jabber:iq:weweext", new WeweExtProvider());

        //添加Chat state扩展
        ChatStateExtension.Provider chatStateProvider = new ChatStateExtension.Provider();
        // One provider instance parses all five chat state elements.
        pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", chatStateProvider);
        pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", chatStateProvider);
        pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", chatStateProvider);
        pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", chatStateProvider);
        pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", chatStateProvider);
        // PubSub服务
        // typed iq
        pm.addIQProvider("pubsub", "http://jabber.org/protocol/pubsub", new PubSubProvider());
        // <items> extension
        pm.addExtensionProvider("items", "http://jabber.org/protocol/pubsub", new ItemsProvider());
        // <items> extension
        pm.addExtensionProvider("items", "http://jabber.org/protocol/pubsub", new ItemsProvider());
        // <item> extension for pubsub
        pm.addExtensionProvider("item", "http://jabber.org/protocol/pubsub", new ItemProvider());
        // <items> extension
        pm.addExtensionProvider("items", "http://jabber.org/protocol/pubsub#event", new ItemsProvider());
        // <item> extension for event pubsub
        pm.addExtensionProvider("item", "http://jabber.org/protocol/pubsub#event", new ItemProvider());
        // <event> extension
        pm.addExtensionProvider("event", "http://jabber.org/protocol/pubsub#event", new EventProvider());
        //PEP服务
        pm.addExtensionProvider("mood", "http://jabber.org/protocol/mood", new MoodProvider());
        //vcard服务
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

        //contactinfo
        pm.addIQProvider("query", "jabber:iq:contactstats", new ContactStatsProvider());
        //checkonline
        pm.addIQProvider("query", "jabber:iq:checkonline", new CheckOnlineProvider());
        // iq提供者
        pm.addIQProvider("query", "jabber:iq:contactstats3", new ContactStats3Provider());
        //提供iq包的版本号标志
        pm.addIQProvider("query", "jabber:iq:weweVersion", new WeweVersionProvider());
        //提供iq包设备特定后缀信息
        pm.addIQProvider("query", "jabber:iq:setDeviceSpecificn", new DeviceSpecificProvider());

        // Jingle
        pm.addIQProvider("jingle", "urn:xmpp:jingle:1", new JingleProvider());
    }

    // 按照铃声和振动设置显示Notification
    public void showNotification(int notificationId, Notification notification) {
      // Always clears notification id 0 first, whatever id is being posted.
      cancelNotification(0);
        // Read on every call, so a change to the sound preference applies to the next
        // notification; the default is VOICE_ONE.
        ringtoneName = prefs.getString("MSGVoice", "VOICE_ONE");
        final AudioManager audioManager =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Logger.info("zh", "铃声："+ringtoneName
        );
        // MUTE clears both sound and vibration and also skips the lights flag.
        if (ringtoneName.equals("MUTE")) {
            // 静音模式
            notification.sound = null;
            notification.vibrate = null;
        } else {
            // A value other than SYS or the three VOICE names leaves whatever sound the caller set
            // on the notification.
            if (ringtoneName.equals("SYS")) {
                // 系统铃声
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else if (ringtoneName.equals("VOICE_ONE")){
                // Builds an android.resource URI from the package name and the raw resource id.
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ringtone);
            } else if (ringtoneName.equals("VOICE_TWO")){
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.messageremind);
            } else if (ringtoneName.equals("VOICE_THREE")){
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.nds);
            }
            // Vibration defaults to on; this preference is checked before the system ringer
            // setting.
            boolean vibrator = prefs.getBoolean("notification_vibrate", true);
            if (!vibrator) {
                notification.vibrate = null;
            } else if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF) {
                notification.vibrate = null;
            } else if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
                notification.vibrate = null;
            } else {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        // Posted under the caller's id, so a later call with the same id replaces this
        // notification.
        notificationManager.notify(notificationId, notification);
    }

    public void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    public IXmppConnection getConnection() {
        return connectionStub;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    // 更新消息的发送状态
    public void updateChatStatus(Message msg) {
        int i = 0;
        int oldStatus = 0;
        // Rows whose chat type is 101 hold outgoing receipts: the original message they refer to
        // is set to status 4 and the receipt row itself is deleted. For other rows the status and
        // server time are copied from msg.
        if (chatDao.queryChatType(msg.getRemark(), msg.getMessageId()) == 101) {
            Logger.verbose("zh", "已读收条发送成功……");
            Uri uri = ChatContract.Chats.Messages.CONTENT_URI;
            StringBuffer whereClause = new StringBuffer();
            try {
                // Only a remark that parses as an integer becomes a contact condition. Example:
                // remark "1234" and id 99 give "contact_id==1234 AND message_id==99", while remark
                // "bob" throws, is caught, and leaves "message_id==99".
                Integer packageId = Integer.parseInt(msg.getRemark());
                whereClause.append("contact_id");
                whereClause.append("==").append(packageId).append(" AND ");
            } catch (NumberFormatException e) {
                // 非数字的联系人不加联系人条件
            }
            whereClause.append("message_id");
            // The receipt row stores the id of the message it acknowledges; that id selects the
            // original message to mark.
            whereClause.append("==").append(chatDao.queryOriginalMessageId(msg.getRemark(), msg.getMessageId()));

            ContentValues values = new ContentValues();
            values.put("chat_status", 4);
            i = this.getContentResolver().update(uri, values, whereClause.toString(), null);
            // Delete condition is the message id alone, with no contact condition.
            String where = "message_id" + "==" + msg.getMessageId();
            Logger.verbose("zh", "delFlag:::" + getContentResolver().delete(uri, where, null));
        } else {
            oldStatus = chatDao.queryChatStatus(msg.getRemark(), msg.getMessageId());
            // A row already at status 2 is left alone, so a repeated ack does not rewrite its
            // status or time.
            if (oldStatus != 2) {
                // 非已读收条
                Logger.verbose("zh", "普通消息状态处理……");
                if (oldStatus == 1 && msg.getLevel() == 2) {
                }
                Uri uri = ChatContract.Chats.Messages.CONTENT_URI;

                StringBuffer whereClause = new StringBuffer();
                try {
                    Integer packageId = Integer.parseInt(msg.getRemark());
                    whereClause.append("contact_id");
                    whereClause.append("==").append(packageId).append(" AND ");
                } catch (NumberFormatException e) {
                    // 非数字的联系人不加联系人条件
                }

                whereClause.append("message_id");
                whereClause.append("==").append(msg.getMessageId());

                ContentValues values = new ContentValues();
                // Level and server time come from the caller; MESSAGE_RECEIVE passes level 2 and
                // the ack's server time.
                values.put("chat_status", msg.getLevel());
                values.put("message_time", msg.getServerTime());
                i = this.getContentResolver().update(uri, values, whereClause.toString(), null);
            }
        }
        Logger.error("zh", "i = " + i + "  oldstatus= " + oldStatus);
        // Delayed by 1000 ms, with code 7, the status-change value for that handler; the delay
        // gives the provider update time to land before listeners refresh.
        if (HandlerUtil.chatStatusChangeHandler != null) {
            HandlerUtil.chatStatusChangeHandler.sendEmptyMessageDelayed(MESSAGE_CHATSTATUS_CHANGE, 1000);
        }
    }

    // 更新收条对应消息的状态
    public void updateReceiptStatus(Message msg) {
        int i = 0;
        // Level 2 means the receipt was acknowledged: nothing is written and only the log records
        // it.
        if (msg.getLevel() == 2) {
            // 收条发送成功，删除
            Logger.info("zh", "-------收条发送成功，删除……");
        } else if (msg.getLevel() == 4) {
            // Looks up the original message by recvMsgId so its media files are deleted before the
            // row is rewritten.
            deleteTracelessFiles(chatDao.queryMessage(msg.getRemark(), msg.getRecvMsgId()));
            Uri uri = ChatContract.Chats.Messages.CONTENT_URI;
            StringBuffer whereClause = new StringBuffer();
            try {
                Integer packageId = Integer.parseInt(msg.getRemark());
                whereClause.append("contact_id");
                whereClause.append("==").append(packageId).append(" AND ");
            } catch (NumberFormatException e) {
                // 非数字的联系人不加联系人条件
            }
            whereClause.append("message_id");
            whereClause.append("==").append(msg.getRecvMsgId());

            ContentValues values = new ContentValues();
            values.put("chat_status", msg.getLevel());
            // subAccount "5" is set by MESSAGE_RECEIPT_RECEIVE for a tracelessreaded status; the
            // row's text is then replaced and its type set to 6.
            if ("5".equals(msg.getSubAccount())) {
                Logger.info("zh", "标记无痕消息为已读");
                // 标记无痕消息为已读
                values.put("text_content", "对方已销毁");
                values.put("message_type", "6");
            }
            i = this.getContentResolver().update(uri, values, whereClause.toString(), null);
        }
        Logger.error("zh", "i = " + i);
        if (HandlerUtil.chatStatusChangeHandler != null) {
            HandlerUtil.chatStatusChangeHandler.sendEmptyMessageDelayed(MESSAGE_CHATSTATUS_CHANGE, 1000);
        }
    }

    /**
     * Only chat types 600 and 500 own files; summary and detail hold the file paths, and null or
     * empty paths are skipped.
     */
    public void deleteTracelessFiles(Message msg) {
        // 判断是否为无痕图片或无痕音频
        if (msg.getChatType() == 600
                || msg.getChatType() == 500) {
            Logger.verbose("zh", "delete traceless audio or pic...");
            String picPath = msg.getSummary();
            String voicePath = msg.getDetail();
            Logger.info("zh", "picPath:" + picPath + "---voicePath:" + voicePath);
            File file = null;
            if (picPath != null && !"".equals(picPath)) {
                file = new File(picPath);
            }
            if (voicePath != null && !"".equals(voicePath)) {
                file = new File(voicePath);
            }
            // exists is checked first so a file that is already gone causes no error; the result
            // of delete is not checked.
            if (file != null && file.exists()) {
                file.delete();
                Logger.verbose("zh", "delete success...");
            }
        }
    }

    public void startMessageQueue() {
        chatDao.startQueue();
    }

    public void stopMessageQueue() {
        chatDao.stopQueue();
    }

    // 获取服务器配置并保存到Preferences
    public void fetchServerConfig() {
        // Reads the stored account, asks the servers for addresses, then writes the results into
        // preferences that XmppSettings reads on connect.
        String appName = VersionUtil.getAppName(this);
        String username = StringUtil.parseName(prefs.getString("account_username", ""));
        // Keeps the text before the first comma; an empty preference gives "" because splitting an
        // empty string yields one empty element.
        String password = prefs.getString("account_password", "").split(",")[0];
        SharedPreferences.Editor prefsEditor = prefs.edit();
        UdpUtil udpUtil = new UdpUtil(this);
        udpUtil.setAccount(appName, username, password);
        // The addresses logged and stored below are whatever the WeweApplication static fields
        // hold once this call returns.
        udpUtil.requestServers();
        Logger.info("zh", "xmppserver: " + WeweApplication.serverIp + ">>>>>>" + "sipserver: " + WeweApplication.backupServerIp);
        // Integer.parseInt throws if serverPort is null or not numeric, and nothing in this method
        // catches it.
        sdkCore.setSIPServer(WeweApplication.backupServerIp, Integer.parseInt(WeweApplication.serverPort));

        // Tells the settings to use the explicit server below rather than one derived from the
        // account.
        prefsEditor.putBoolean("settings_key_specific_server", true);
        prefsEditor.putString("settings_key_xmpp_server", WeweApplication.serverIp);


            prefsEditor.putString("settings_key_sip_server", WeweApplication.backupServerIp);
            prefsEditor.putString("pref_stun_server_key", WeweApplication.stunHost);
            prefsEditor.putInt("settings_key_xmpp_port", Integer.parseInt(WeweApplication.xmppPort));
            prefsEditor.putString("settings_key_sip_port", WeweApplication.serverPort);




        prefsEditor.putString("connection_resource", DEFAULT_RESOURCE);
        //提交本机ip地址
        prefsEditor.putString("localhost_key", NetworkUtil.getLocalIpAddress());
        // commit writes synchronously on the worker thread, so the stored values are in place
        // before the queued MESSAGE_CONNECT builds XmppSettings.
        prefsEditor.commit();
    }

    /**
     * Calls a hidden status bar method by reflection; the name is collapse up to API 16 and
     * collapsePanels after, and any failure is printed and ignored.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    /**
     * Throws instead of returning null, so callers that might run before onCreate or after
     * onDestroy should check isInstantiated first.
     */
    public static IMService getInstance() {
        if (!isInstantiated()) {
            throw new RuntimeException("IMService not instantiated yet");
        }
        return instance;
    }

    public Handler getServiceHandler() {
        return serviceHandler;
    }

    // 在wifi已连接或正在获取IP时持有WifiLock
    public void acquireWifiLock() {
        // Looks the service up through the application context rather than the service.
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifi != null) {
            if (wifiLock == null) {
                int lockType;
                // High-performance mode needs API 9; older releases fall back to full mode.
                if (ApiLevel.isAtLeast(9)) {
                    lockType = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                } else {
                    lockType = WifiManager.WIFI_MODE_FULL;
                }
                wifiLock = wifi.createWifiLock(lockType, "Wewe.WifiLock");
                // Not reference counted, so repeated acquire calls do not pile up and one release
                // frees the lock.
                wifiLock.setReferenceCounted(false);
            }
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
                // Maps the supplicant state to a connection state; the lock is taken only while
                // obtaining an IP address or once connected.
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR || state == NetworkInfo.DetailedState.CONNECTED) {
                    if (!wifiLock.isHeld()) {
                        wifiLock.acquire();
                    }
                }
            }
        }
    }

    /**
     * 释放wifi锁
     */
    public void releaseWifiLock() {
        // Does nothing if the lock was never created or is not held.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    // 开始发送反馈意见
    private void sendFeedback(Bundle bundle) {
        // Builds a SET IQ with the fixed id feedback from the bundle's feedback text and listens
        // for the matching reply; when the connection is down nothing is sent and no broadcast
        // follows.
        String username = prefs.getString("account_username", "");

        final FeedbackIQ fpack = new FeedbackIQ(bundle.getString("feedback"));
        fpack.setType(IQ.Type.SET);
        fpack.setPacketID("feedback");
        // The from address is the stored account name plus the fixed resource.
        fpack.setFrom(username + "/" + DEFAULT_RESOURCE);

        if (connectionAdapter != null && connectionAdapter.getConnection().isConnected()) {
            // Removes itself after the first error or FeedbackIQ reply with id feedback,
            // broadcasting the matching result; other packets pass through untouched.
            PacketListener listener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    if (packet instanceof IQ) {
                        IQ iq = (IQ) packet;
                        if (iq.getType() == IQ.Type.ERROR) {
                            if ("feedback".equals(iq.getPacketID())) {
                                Intent intent = new Intent(INTENT_FEEDBACK_ERROR);
                                sendBroadcast(intent);
                                connectionAdapter.getConnection().removePacketListener(this);
                            }
                        } else if (iq instanceof FeedbackIQ) {
                            if ("feedback".equals(((FeedbackIQ) iq).getPacketID())) {
                                Intent intent = new Intent(INTENT_FEEDBACK_SUCCESS);
                                sendBroadcast(intent);
                                connectionAdapter.getConnection().removePacketListener(this);
                            }
                        }
                    }
                }
            };

            // The filter accepts every packet, so all matching is done inside processPacket.
            connectionAdapter.getConnection().addPacketListener(listener, new PacketFilter() {
                @Override
                public boolean accept(Packet packet) {
                    return true;
                }
            });

            connectionAdapter.sendPacket(fpack);
        }
    }

    /**
     * Reuses an authenticated adapter; otherwise it builds a new adapter and Jingle service,
     * repoints the facade and connection stub, then connects synchronously on the calling thread.
     * A RemoteException is passed to the caller.
     */
    private boolean connectXmpp() throws RemoteException {
        connConfig = new XmppSettings(prefs);
        if (connectionAdapter == null || !connectionAdapter.isAuthenticated()) {
            connectionAdapter = new XmppConnectionAdapter(connConfig.getConnectionConfig(), connConfig.getLogin(), connConfig.getPassword(), IMService.this);
            jingleService = new JingleService(IMService.this, connectionAdapter.getConnection());
            ((XmppFacade) facadeStub).set(connectionAdapter, jingleService);
            connectionStub = connectionAdapter;
        }
        // The call manager is given the current connection before connecting, so it follows a
        // replaced adapter.
        sessionManager.setConnection(connectionAdapter.getConnection());
        // Blocks the worker looper until connecting finishes, so messages queued behind it wait.
        boolean connected = connectionAdapter.connectSync();
        if (connected) {
            // The contact cache for this login is loaded only after a successful connect.
            ContactCache.load(this, connConfig.getLogin());
        }
        initialized = true;
        return connected;
    }

    /**
     * Runs the disconnect on a daemon thread and waits at most 10 s. Example: a disconnect taking
     * 15 s leaves the thread alive at the 10 s mark, so connectionAdapter is set to null and the
     * next connectXmpp builds a new adapter.
     */
    private void disconnectXmpp() {

        class XmppDisconnector implements Runnable {
            @Override
            public void run() {
                Logger.verbose("zh", "disconnectING xmpp connection");
                long t = System.currentTimeMillis();
                try {
                    // A null adapter makes this throw; the catch just logs it.
                    connectionAdapter.disconnect();
                } catch (Exception e) {
                    Logger.verbose("zh", "xmpp disconnect failed: " + e);
                }
                Logger.verbose("zh", "disconnectED xmpp connection. Took: " + ((float) (System.currentTimeMillis() - t) / 1000) + " s");
            }
        }
        Thread disconnector = new Thread(new XmppDisconnector(), "xmpp-disconnector");
        disconnector.setDaemon(true);
        disconnector.start();
        try {
            // An interrupt ends the wait early and falls through to the isAlive check.
            disconnector.join(10000);
        } catch (InterruptedException ignored) {
        }
        if (disconnector.isAlive()) {
            Logger.verbose("zh", disconnector.getName() + " was still alive: connection will be set to null");
            connectionAdapter = null;
        }
        Intent intent = new Intent(INTENT_DISCONNECTED);
        // Cleared so the next connectXmpp rebuilds settings from preferences.
        connConfig = null;
        sendBroadcast(intent);
    }

    /**
     * Posts a tappable notification naming the caller, with id 22, so each new push replaces the
     * previous one.
     */
    private void showPushNotification(String phone) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.wewe)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(String.format(getString(R.string.iphone_push_content), lookupContactName(phone)));
        Intent resultIntent = new Intent(this, MainTabActivity.class);
        // The phone travels through this static field, not the intent, so the activity opened by
        // the tap reads the value of the latest push.
        WeweApplication.notificationPhone = phone;
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes it on
        // every push.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(22, mBuilder.build());
    }

    /**
     * Returns the display name of the first contact whose number matches; with no match or any
     * error it returns the phone as given.
     */
    public String lookupContactName(String phone) {
        Cursor cursor = null;
        String displayName = phone;
        String[] columns = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try {
            // Spaces are removed from the stored number before comparing, so a stored "12 34 56"
            // matches "123456"; other separators such as dashes are kept.
            String select = "replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",' ','')=?";
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, select, new String[]{phone}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * Loads unsent messages from the provider at startup and hands them to the resend threads.
     */
    class MessageQueryHandler extends AsyncQueryHandler {

        public MessageQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie,
                                       Cursor cursor) {
            loadMessagesFromCursor(cursor);
            // Starts a thread when none has been created yet, or when the last one ended and the
            // map has work; on the very first call it starts even with an empty map, and that
            // thread exits at once.
            if (chatResendThread == null || (!chatResendThread.isAlive() && pendingChatMessages.size() != 0)) {
                chatResendThread = new ChatResendThread();
                chatResendThread.setName("Chat Status Manager");
                chatResendThread.setDaemon(true);
                chatResendThread.start();
            }
            if (receiptResendThread == null || (!receiptResendThread.isAlive() && pendingReceiptMessages.size() != 0)) {
                receiptResendThread = new ReceiptResendThread();
                receiptResendThread.setName("receipt msg Manager");
                receiptResendThread.setDaemon(true);
                receiptResendThread.start();
            }

        }

        public Cursor loadPendingChats() {
            // Selects status-1, direction-1 rows in insertion order; the result arrives through
            // onQueryComplete, and this method itself always returns null.
            startQuery(0, null, ChatContract.Chats.Messages.CONTENT_URI, ContactMessageStore.PROJECTION, "chat_status==1 AND direction==1", null, "_id ASC");
            return null;
        }

        /**
         * Rebuilds each row as a Message; rows with message id 0 are skipped, chat type 101 rows
         * go to the receipt map and every other row goes to the chat map.
         */
        private void loadMessagesFromCursor(Cursor cursor) {
            try {
                while (cursor.moveToNext()) {
                    Message msg = new Message();
                    msg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    msg.setChatType(cursor.getInt(cursor.getColumnIndex("chat_type")));
                    msg.setPicPath(cursor.getString(cursor.getColumnIndex("pic_path")));
                    msg.setVoicePath(cursor.getString(cursor.getColumnIndex("voice_path")));
                    msg.setVoiceDuration(cursor.getInt(cursor.getColumnIndex("voice_duration")));
                    msg.setChatTime(cursor.getLong(cursor.getColumnIndex("chat_time")));
                    msg.setServerTime(cursor.getLong(cursor.getColumnIndex("message_time")));
                    msg.setLevel(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    msg.setBody(cursor.getString(cursor.getColumnIndex("text_content")));
                    msg.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
                    String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
                    // Rows of message type 2 go to a fixed phoneMsg address, carry the receiver
                    // number, the stored password and subAccount "2", and use contact id "0" when
                    // the stored id contains phoneMsg.
                    if (!TextUtils.isEmpty(messageType) && messageType.equals("2")) {
                        msg.setTo("phoneMsg@im.example");
                        String subAccount = cursor.getString(cursor.getColumnIndex("contact_id"));
                        msg.setToPhone(new ContactMessageStore(IMService.instance.getContentResolver()).queryReceiverNumber(subAccount));
                        if (!TextUtils.isEmpty(subAccount) && subAccount.contains("phoneMsg")) {
                            subAccount = "0";
                        }
                        msg.setContactId(subAccount);
                        msg.setPassword(prefs.getString("account_password", ""));
                        msg.setSubAccount(messageType);
                    } else {
                        // Other rows address the contact id at the service's fixed domain.
                        msg.setTo(cursor.getString(cursor.getColumnIndex("contact_id")) + "@im.example");
                    }
                    msg.setLocalPhone(prefs.getString("local_phone", context.getString(R.string.chatting_no_phonenumber)));
                    msg.setMessageId(cursor.getLong(cursor.getColumnIndex("message_id")));
                    if (msg.getMessageId() != 0) {
                        if (msg.getChatType() == 101) {
                            // A receipt keeps the id of the message it acknowledges; message type
                            // 11 also sets subAccount "5", matching the tracelessreaded case of
                            // MESSAGE_RECEIPT_RECEIVE.
                            msg.setRecvMsgId(cursor.getLong(cursor.getColumnIndex("original_message_id")));
                            if (!TextUtils.isEmpty(messageType) && messageType.equals("11")) {
                                msg.setSubAccount("5");
                            }
                            pendingReceiptMessages.put(msg.getMessageId(), msg);
                        } else {
                            Logger.error("zh", "queue.put:::::" + msg.getBody());
                            pendingChatMessages.put(msg.getMessageId(), msg);
                        }
                    }
                }
                // Any exception, including a null cursor failing at moveToNext, is swallowed and
                // leaves the rows read so far in the maps.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // 读取失败时忽略
            }
        }
    }

    // 消息重发策略
    class ChatResendThread extends Thread {

        boolean resendEnabled = false;

        private ChatResendThread() {
        }

        @Override
        public void run() {
            synchronized (this) {
                // Runs while chats are pending: every 30 s it walks the map and resends every
                // entry, because entries stay until an ack from MESSAGE_RECEIVE removes them.
                while (pendingChatMessages.size() != 0) {
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                    }
                    Iterator<Map.Entry<Long, Message>> iter = pendingChatMessages.entrySet().iterator();
                    Logger.info("zh", "Map size=" + pendingChatMessages.size());
                    while (iter.hasNext()) {
                        try {
                            Map.Entry<Long, Message> entry = iter.next();
                            Message msg = entry.getValue();
                            Long time = msg.getChatTime();
                            Logger.error("zh", "Long time=msg.getmTime() = " + time + "----body:" + msg.getBody());
                            Long currentTime = System.currentTimeMillis();
                            // 500 * 60 = 30,000 ms, so a message is resent only once it is 30 s
                            // old; a message stamped at t and reached at t + 10 s waits 20 s more,
                            // one second at a time.
                            while ((currentTime - time) < 500 * 60) {
                                Thread.sleep(1000);
                                currentTime = System.currentTimeMillis();
                            }

                            // Polls every 2 s until an authenticated connection exists, so a long
                            // outage holds the whole pass at this entry.
                            while (connectionAdapter == null || !connectionAdapter.isAuthenticated()) {
                                //如果还没有连接成功则继续等待
                                Thread.sleep(2000);
                            }
                            Logger.info("zh", "重发消息……");
                            connectionAdapter.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any error abandons this pass and resets the iterator; the outer loop
                            // sleeps 30 s and starts again. The concurrent map's iterator does not
                            // throw when entries are removed during the walk.
                            iter = pendingChatMessages.entrySet().iterator();
                            break;
                        }
                    }

                }
            }

        }

        public void setResendEnabled(boolean resendEnabled) {
            this.resendEnabled = resendEnabled;
        }

    }

    /**
     * 消息收条重发策略
     *
     */
    class ReceiptResendThread extends Thread {

        boolean resendEnabled = false;

        private ReceiptResendThread() {
        }

        @Override
        public void run() {
            synchronized (this) {
                // Same schedule as the chat thread, applied to read receipts: every 30 s, only
                // receipts at least 30 s old, and only once authenticated.
                while (pendingReceiptMessages.size() != 0) {
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                    }
                    Iterator<Map.Entry<Long, Message>> iter = pendingReceiptMessages.entrySet().iterator();
                    Logger.info("zh", "Map size=" + pendingReceiptMessages.size());
                    while (iter.hasNext()) {
                        try {
                            Map.Entry<Long, Message> entry = iter.next();
                            Message msg = entry.getValue();
                            Long time = msg.getChatTime();
                            Logger.error("zh", "Long time=msg.getmTime() = " + time);
                            Long currentTime = System.currentTimeMillis();
                            while ((currentTime - time) < 500 * 60) {
                                Thread.sleep(1000);
                                currentTime = System.currentTimeMillis();
                            }
                            while (connectionAdapter == null || !connectionAdapter.isAuthenticated()) {
                                //如果还没有连接成功则继续等待
                                Thread.sleep(2000);
                            }
                            Logger.info("zh", "重发收条……");
                            // Receipts are resent through the receipt path, not sendMessage, and
                            // stay queued until an ack removes them.
                            connectionAdapter.sendReadReceipt(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An error abandons this pass; the next starts after the 30 s sleep.
                            iter = pendingReceiptMessages.entrySet().iterator();
                            break;
                        }
                    }

                }
            }

        }

        public void setResendEnabled(boolean resendEnabled) {
            this.resendEnabled = resendEnabled;
        }

    }

    class ServiceMessageHandler extends Handler {

        public ServiceMessageHandler(Looper looper) {
            super(looper);
        }

        // 所有的Message消息都在这处理
        @Override
        public void handleMessage(final android.os.Message msg) {
            // Each case runs on the worker looper, so cases never overlap, and a slow case delays
            // everything queued behind it.
            Bundle bundle = null;
            Logger.warn("zh", "intent msg=  " + msg);
            switch (msg.what) {
                // 连接服务器
                case MESSAGE_CONNECT: {
                    try {
                        Logger.error("zh", "开始连接");
                        // Account values are read again on every connect, so a changed login takes
                        // effect without restarting the service.
                        String appname = VersionUtil.getAppName(instance);
                        String usernamePletter = StringUtil.parseName(prefs.getString("account_username", ""));
                        String passwordAL = prefs.getString("account_password", "").split(",")[0];
                        Logger.info("zh", "RECONNECT_FLAG:" + WeweApplication.reconnectFlag + "-----" + "reGetServerAddressFlag:" + serverRefreshNeeded);
                        // Servers are asked again only after an app-requested reconnect or a
                        // previous failure; an error here is printed and the connect goes on with
                        // the old addresses.
                        if (WeweApplication.reconnectFlag || serverRefreshNeeded) {
                            // 重新获取服务器地址
                            try {
                                UdpUtil udpUtil = new UdpUtil(IMService.instance);
                                udpUtil.setAccount(appname, usernamePletter, passwordAL);
                                udpUtil.requestServers();
                                sdkCore.setSIPServer(WeweApplication.backupServerIp, Integer.parseInt(WeweApplication.serverPort));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Logger.verbose("zh", "重新获取的xmpp:" + WeweApplication.serverIp + ">>>>>>" + "sipserver: " + WeweApplication.backupServerIp);
                        }
                        // Set to 1 while connecting, then 2 on success or 0 on failure;
                        // lastSyncTime records when this attempt began.
                        WeweApplication.reconnectCount = 1;
                        WeweApplication.lastSyncTime = System.currentTimeMillis();
                        sendBroadcast(new Intent(INTENT_CONNECTING));
                        // Blocks until the connect finishes; a success clears all three reconnect
                        // flags.
                        if (connectXmpp()) {
                            Logger.error("zh", "连接成功");
                            Intent connected = new Intent(INTENT_CONNECTED);
                            sendBroadcast(connected);
                            WeweApplication.reconnectCount = 2;
                            WeweApplication.reconnectFlag = false;
                            serverRefreshNeeded = false;
                            WeweApplication.needReconnect = false;
                        } else {
                            Logger.error("zh", "连接失败");
                            sendBroadcast(new Intent(ACTION_CONTECT_FAILED));
                            WeweApplication.reconnectCount = 0;
                            serverRefreshNeeded = true;
                        }
                    } catch (RemoteException e) {
                        // A RemoteException is handled like a false return, and also marks the
                        // service initialized.
                        initialized = true;
                        Logger.error("zh", "连接失败");
                        sendBroadcast(new Intent(ACTION_CONTECT_FAILED));
                        WeweApplication.reconnectCount = 0;
                        serverRefreshNeeded = true;
                    }
                    break;
                }
                // 断开服务器
                case MESSAGE_DISCONNECT: {
                    // Blocks up to 10 s; disconnectXmpp broadcasts INTENT_DISCONNECTED too, so
                    // receivers get it once more here.
                    disconnectXmpp();
                    Logger.error("zh", "断开连接");
                    sendBroadcast(new Intent(INTENT_DISCONNECTED));
                    WeweApplication.reconnectCount = 0;
                    serverRefreshNeeded = true;
                    break;
                }
                case MESSAGE_AUTHORIZATION_SUCCESS: {
                    // The stored password is replaced with the value from the data bundle; a null
                    // or empty value leaves it unchanged.
                    String repasswordAL = msg.getData().getString("repassword");
                    if (!TextUtils.isEmpty(repasswordAL)) {
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        //密码第一次是密码，成功登录后是真密码
                        prefsEditor.putString("account_password", repasswordAL);
                        prefsEditor.commit();
                    }
                    break;
                }
                // 发送消息
                case MESSAGE_SEND: {
                    // Needs the intent extras with a message parcelable; with no extras the bundle
                    // is null and the next line throws on the worker thread.
                    bundle = msg.obj == null ? null : ((Bundle) msg.obj);
                    Message chatMessage = (Message) bundle.getParcelable("message");
                    Logger.error("zh", "MESSAGE_SEND_MSG:::::::" + chatMessage.getBody());
                    // Queued before sending so the message is retried even when the adapter is
                    // null or the first send fails.
                    pendingChatMessages.put(chatMessage.getMessageId(), chatMessage);
                    if (connectionAdapter != null) connectionAdapter.sendMessage(chatMessage);
                    // A new thread is started only when none exists or the last one ended with
                    // work waiting; a live thread picks up the new entry on its next pass.
                    if (chatResendThread == null || (!chatResendThread.isAlive() && pendingChatMessages.size() != 0)) {
                        chatResendThread = new ChatResendThread();
                        chatResendThread.setResendEnabled(true);
                        chatResendThread.setName("Chat Status Manager");
                        chatResendThread.setDaemon(true);
                        chatResendThread.start();
                    }
                    break;
                }
                case MESSAGE_SEND_READED: {
                    // Same pattern as MESSAGE_SEND for read receipts, feeding the receipt map and
                    // thread.
                    bundle = msg.obj == null ? null : ((Bundle) msg.obj);
                    Message chatMessage = (Message) bundle.getParcelable("message");
                    pendingReceiptMessages.put(chatMessage.getMessageId(), chatMessage);
                    if (connectionAdapter != null) connectionAdapter.sendReadReceipt(chatMessage);
                    if (receiptResendThread == null || (!receiptResendThread.isAlive() && pendingReceiptMessages.size() != 0)) {
                        receiptResendThread = new ReceiptResendThread();
                        receiptResendThread.setResendEnabled(true);
                        receiptResendThread.setName("receipt msg Manager");
                        receiptResendThread.setDaemon(true);
                        receiptResendThread.start();
                    }
                    break;
                }
                // 发送包
                case MESSAGE_SEND_PACKET: {
                    bundle = msg.obj == null ? null : ((Bundle) msg.obj);
                    // type must be present, since equalsIgnoreCase on null throws; unknown types
                    // do nothing.
                    String type = bundle.getString("type");
                    if (type.equalsIgnoreCase("feedback")) {
                        sendFeedback(bundle);
                    } else if (type.equalsIgnoreCase("editMessage")) {
                        // Sends a bare chat message carrying only the edit property, and only when
                        // a recipient and adapter exist.
                        String to = bundle.getString("to");
                        if (!TextUtils.isEmpty(to) && connectionAdapter != null) {
                            org.jivesoftware.smack.packet.Message x = new org.jivesoftware.smack.packet.Message();
                            x.setTo(to);
                            x.setType(org.jivesoftware.smack.packet.Message.Type.chat);
                            x.setProperty("edit", 1);
                            connectionAdapter.sendPacket(x);
                        }
                    } else if (type.equalsIgnoreCase("VCard")) {
                        // Avatar bytes with their MIME type and the signature are each optional;
                        // the vCard holds only the fields the bundle supplies.
                        final WeweVCard vcard = new WeweVCard();
                        if (bundle.containsKey("bytes")) {
                            vcard.setAvatarData(bundle.getByteArray("bytes"), bundle.getString("mimeType"), null);
                        }
                        if (bundle.containsKey("signature")) {
                            vcard.setField("NOTE", bundle.getString("signature"));
                        }
                        try {
                            // A null adapter or a failed save lands in the catch, which broadcasts
                            // isSucceed false.
                            vcard.save(connectionAdapter.getConnection());
                            ContactInfo2 info = new ContactInfo2();
                            info.setAvatar(vcard.getAvatar());
                            info.setSignature(vcard.getField("NOTE"));
                            String username = StringUtil.parseName(prefs.getString("account_username", null));
                            // The local contact row is updated only when the shared database
                            // helper exists, opening it first if needed; notifyChange makes
                            // contact views reload.
                            DatabaseHelper dbUtil = HandlerUtil.dbUtil;
                            if (dbUtil != null) {
                                if (!dbUtil.isOpen()) {
                                    dbUtil.open();
                                }
                                dbUtil.putContactInfo(username, info);
                                getContentResolver().notifyChange(ContactsUris.Contacts.CONTENT_URI, null);
                            }
                            sendBroadcast(new Intent(ACTION_UPLOAD_PHOTO).putExtra("isSucceed", true));
                        } catch (Exception e) {
                            sendBroadcast(new Intent(ACTION_UPLOAD_PHOTO).putExtra("isSucceed", false));
                            e.printStackTrace();
                        }
                    } else if (type.equalsIgnoreCase("pushJingle")) {

                        // Sends the phone as a pushJingleFeedback property in a chat message to
                        // the given address.
                        String to = bundle.getString("to");
                        String phone = bundle.getString("phone");
                        Message msgx = new Message();
                        msgx.setPushJingleFeedback(phone);

                        if (!TextUtils.isEmpty(to) && connectionAdapter != null) {
                            org.jivesoftware.smack.packet.Message x = new org.jivesoftware.smack.packet.Message();
                            x.setTo(to);
                            x.setType(org.jivesoftware.smack.packet.Message.Type.chat);
                            x.setProperty("pushJingleFeedback", msgx.getPushJingleFeedback());
                            connectionAdapter.sendPacket(x);
                        }

                    }
                    break;
                }
                // 接收到消息回执后更新消息状态
                case MESSAGE_RECEIVE: {
                    // Ack for a sent chat: reads Jid, messageID and ServerTime from the message
                    // data, not msg.obj, and marks level 2.
                    String address = null;
                    Message chatMessage = new Message();
                    address = StringUtil.parseName(msg.getData().getString("Jid"));
                    long id = msg.getData().getLong("messageID");
                    long time = msg.getData().getLong("ServerTime");
                    chatMessage.setRemark(address);
                    chatMessage.setMessageId(id);
                    chatMessage.setServerTime(time);
                    chatMessage.setLevel(2);
                    // Removing the id from both maps stops the resend threads from sending this
                    // message again.
                    pendingChatMessages.remove(chatMessage.getMessageId());
                    pendingReceiptMessages.remove(chatMessage.getMessageId());
                    updateChatStatus(chatMessage);
                    Logger.error("zh", "处理消息接收...." + chatMessage.getChatTime());
                    break;
                }
                // 从vcard获取用户头像
                case MESSAGE_GET_PHOTO:
                    // Skips the request unless the connection is authenticated.
                    if (connectionAdapter == null || connectionAdapter.getConnection() == null || !connectionAdapter.getConnection().isAuthenticated()) {
                        break;
                    }
                    bundle = msg.obj == null ? null : ((Bundle) msg.obj);
                    String weweId = (String) bundle.get("weweId");
                    if (StringUtil.isEmpty(weweId)) {
                        break;
                    }
                    // Throttles to one request per 20,000 ms per user. Example: a request at
                    // 100,000 ms stamps 100,000; one at 110,000 is 10,000 apart and skipped; one
                    // at 125,000 passes and restamps. An id not in the map starts at 0, so its
                    // first request always passes.
                    long lastRequestTime = 0L;
                    if (lookupTimes.containsKey(weweId)) {
                        lastRequestTime = lookupTimes.get(weweId);
                    }
                    long now = System.currentTimeMillis();
                    if (lastRequestTime != 1) {
                        if ((now - lastRequestTime) > 20000L) {
                            // Stamped before loading, so a failed load still blocks retries for 20
                            // s.
                            lookupTimes.put(weweId, now);
                            WeweVCard vcard = new WeweVCard();
                            try {
                                // The vCard is requested from the user id at the server host.
                                vcard.load(connectionAdapter.getConnection(), weweId + "@" + WeweApplication.serverHost);
                                break;
                            } catch (XMPPException e2) {
                                e2.printStackTrace();
                            }

                        }
                    }

                    break;
                case MESSAGE_KEEPALIVE: {
                    if (connectionAdapter != null) {
                        // The ping runs on its own thread so the looper is not blocked; nothing
                        // here schedules the next one.
                        new PingThread(connectionAdapter.getConnection(), context).start();
                    }
                    break;

                }
                case MESSAGE_FETCH_SERVER_CONFIG: {
                    fetchServerConfig();
                    break;
                }
                // 接收到已读收条后更新消息状态
                case MESSAGE_RECEIPT_RECEIVE: {
                    Message chatMessage = new Message();
                    chatMessage.setRemark(StringUtil.parseName(msg.getData().getString("Jid")));
                    chatMessage.setMessageId(msg.getData().getLong("messageID"));
                    chatMessage.setRecvMsgId(msg.getData().getLong("recvMsgID"));
                    chatMessage.setServerTime(msg.getData().getLong("ServerTime"));
                    // Any non-empty status means the peer read the message and sets level 4,
                    // tracelessreaded also sets subAccount "5"; no status means the receipt was
                    // acknowledged, level 2, and stops its resends.
                    String status = msg.getData().getString("status");
                    if (!TextUtils.isEmpty(status)) {
                        chatMessage.setLevel(4);
                        if (status.equals("tracelessreaded")) {
                            chatMessage.setSubAccount("5");
                        }
                    } else {
                        chatMessage.setLevel(2);
                        pendingReceiptMessages.remove(chatMessage.getMessageId());
                    }
                    updateReceiptStatus(chatMessage);
                    Logger.error("zh", "处理已读收条接收..." + chatMessage.getChatTime());
                    break;
                }
                case MESSAGE_SHOW_PUSH_NOTIFICATION: {
                    // While a recall is active a broadcast is sent instead of the notification.
                    if (WeweApplication.recallActive) {
                        Intent i = new Intent("com.galtedex.wewe.ACTION_RECALL");
                        IMService.this.sendBroadcast(i);

                    } else {
                        String notification_phone = msg.getData().getString("phone");
                        showPushNotification(notification_phone);
                    }

                    break;
                }
                // Shows the notice page only after the ad page closes, by a handshake with
                // MESSAGE_JOIN_ADTHREAD through notifyVersion, beforeCloseAd and adLatch.
                case MESSAGE_SHOW_NOTIFY_PAGE: {
                    Bundle fb = msg.getData();
                    //开始解析消息
                    notifyVersion = fb.getString("notifyVertion");
                    String content = fb.getString("content");
                    String title = fb.getString("title");
                    String imgLink = fb.getString("imgLink");
                    String imgurl = fb.getString("imgurl");
                    int gotoType = fb.getInt("gototype");
                    Logger.verbose("zh", "----------" + notifyVersion);
                    final SignAfterInfo signAfterInfo = new SignAfterInfo();
                    signAfterInfo.setVersion(notifyVersion);
                    signAfterInfo.setTitle(title);
                    signAfterInfo.setContent(content);
                    signAfterInfo.setImgUrl(imgurl);
                    signAfterInfo.setImgLink(imgLink);
                    signAfterInfo.setGotoType(gotoType);
                    // Each notice makes a new latch; a thread still waiting on an earlier latch
                    // keeps waiting on that one.
                    adLatch = new CountDownLatch(1);
                    // The wait runs on its own thread so the looper keeps handling messages,
                    // including the JOIN message that releases it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If JOIN came first, beforeCloseAd is already true and the page
                                // opens at once; otherwise the thread waits until JOIN counts the
                                // latch down.
                                if (beforeCloseAd == false) {
                                    Logger.verbose("zh", "先收到消息，后关闭广告才需要阻塞线程========");
                                    adLatch.await();
                                }
                                Logger.verbose("zh", "继续线程后续操作===================");
                                Intent sIntent = new Intent(instance, SignAfterActivity.class);
                                sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Bundle mBundle = new Bundle();
                                mBundle.putParcelable("signAfterInfo", signAfterInfo);
                                sIntent.putExtras(mBundle);
                                startActivity(sIntent);
                                // Both handshake fields are reset after the page opens, so the
                                // next notice starts fresh.
                                beforeCloseAd = false;
                                notifyVersion = null;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
                }
                case MESSAGE_JOIN_ADTHREAD: {
                    // A notice is waiting, so the ad has just closed and its thread is released;
                    // with no notice, the flag lets the next notice skip waiting.
                    if (!TextUtils.isEmpty(notifyVersion)) {
                        //缓存中有广告消息存在，证明广告页面未关闭
                        Logger.verbose("zh", "-----------------join thread");
                        if (adLatch != null) {
                            adLatch.countDown();
                        }
                    } else {
                        //无数据存在，证明广告页面未跳转
                        Logger.verbose("zh", "-----------------beforeCloseAd set true");
                        beforeCloseAd = true;
                    }
                    break;
                }
                default:
                    Logger.warn("zh", "Unknown message " + msg);
            }
        }
    }

    //计时任务：到达时间后清理缓存
    class CacheClearTask extends TimerTask {
        /**
         * The same map object as lookupTimes, so clearing it makes every user eligible for a photo
         * request again.
         */
        private ConcurrentHashMap<String, Long> cache;

        CacheClearTask(ConcurrentHashMap<String, Long> cache) {
            this.cache = cache;
        }

        @Override
        public void run() {
            if (cache != null) {
                cache.clear();
            }
        }
    }

    // 点击未接来电通知中的回拨按钮
    class CallBackReceiver extends BroadcastReceiver {

        private CallBackReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the missed-call notification, id 10, and closes the shade before acting on
            // the tap.
            cancelNotification(10);
            collapseStatusBar(instance);
            // A user who is not logged in gets a login prompt and no call.
            if (!LoginChecker.isLoggedIn(instance)) {
                LoginChecker.showLoginPrompt(instance);
            } else {
                String phone = intent.getStringExtra("phone");
                Intent callBackIntent = new Intent(instance, CallBackActivity.class);
                // Caller comes from the call manager's static number; called and phone both get
                // the formatted number from the notification.
                callBackIntent.putExtra("callback_caller", CallManager.callerNumber);
                callBackIntent.putExtra("callback_called", StringUtil.formatPhone(phone));
                callBackIntent.putExtra("callback_phone", StringUtil.formatPhone(phone));
                // Needed because the activity is started from a receiver, outside any activity
                // task.
                callBackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                instance.startActivity(callBackIntent);
            }
        }

    }

    private CallBackReceiver callBackReceiver;
    /**
     * The same action string is used for the receiver filter and for the button's PendingIntent,
     * which is how the tap reaches CallBackReceiver.
     */
    private String missedCallAction = "notification_call";
    /**
     * Static and written by CallLogObserver each time it posts a missed call.
     */
    public static String callerName;

    /**
     * 监听通话记录
     */
    public class CallLogObserver extends ContentObserver {
        private final String callLogColumns[] = {
                CallLog.Calls.CACHED_NAME,// 通话记录的联系人
                CallLog.Calls.NUMBER,// 通话记录的电话号码
                CallLog.Calls.TYPE,// 通话类型
                CallLog.Calls.NEW,
                CallLog.Calls.DATE,// 通话时间
        };

        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Sorted newest first, and only the first row is read, so each change looks only at
            // the latest call.
            Cursor cursor = instance.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns, null, null, "date DESC");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

                    NotificationCompat.Builder builder;
                    switch (callType) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            Logger.debug("zh","outgoing type");
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            Logger.debug("zh","missed type");
                            // A missed call with NEW set to 1 is one the user has not yet
                            // acknowledged; only those are shown.
                            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW));
                            if (type == 1) {
                                try {
                                    String phone = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                                    callerName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                                    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.missed_call_notification);
                                    if (TextUtils.isEmpty(callerName)) {
                                        // With no cached name, the number is shown as the title.
                                        callerName = phone;
                                    }
                                    remoteViews.setTextViewText(R.id.missed_call_name, callerName);
                                    Intent intent = new Intent(missedCallAction);
                                    intent.putExtra("phone", phone);
                                    // Request code 1 with FLAG_UPDATE_CURRENT keeps one
                                    // PendingIntent whose phone extra is replaced by each new
                                    // missed call.
                                    PendingIntent pIntent = PendingIntent.getBroadcast(instance, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    remoteViews.setOnClickPendingIntent(R.id.missed_call_btn, pIntent);

                                    Intent resultIntent = new Intent(instance, MainTabActivity.class);
                                    // The number travels through this static field, since the
                                    // content intent carries no extras.
                                    WeweApplication.notificationPhone = phone;
                                    PendingIntent resultPIntent = PendingIntent.getActivity(instance, 0, resultIntent, 0);

                                    builder = new NotificationCompat.Builder(instance).setSmallIcon(R.drawable.wewe)
                                            .setContentTitle(callerName)
                                            .setContentText("未接来电");
                                    Notification noti = builder.setContent(remoteViews).build();
                                    // Plain assignment replaces whatever defaults and flags the
                                    // builder set: sound only, auto-cancel only.
                                    noti.defaults = Notification.DEFAULT_SOUND;
                                    noti.flags = Notification.FLAG_AUTO_CANCEL;
                                    noti.contentIntent = resultPIntent;
                                    // Fixed id 10, so a newer missed call replaces the older
                                    // notification, and CallBackReceiver cancels this same id.
                                    notificationManager.notify(10, noti);
                                    // Any failure while building the notification is swallowed and
                                    // no count broadcast is sent.
                                    sendBroadcast(new Intent(INTENT_MISSED_CALL_COUNT_CHANGE));
                                } catch (Exception e) {

                                }
                            }
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            Logger.debug("zh","incoming type");
                            break;

                    }
                }
                cursor.close();
            }
        }

    }


    /**
     * 监听通讯录变化
     */
    class ContactObserver extends ContentObserver {

        public ContactObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The refresh runs on a fresh thread so it does not block the thread delivering the
            // change.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    refreshContacts();
                }
            }).start();
        }

        /**
         * 通知各页面刷新
         */
        public void refreshContacts() {
            // While that page is open, contact changes send no refresh messages.
            if (WeweApplication.inContactSyncPage) {
                Logger.verbose("zh", "在联系人详情或者同步通讯录页面不需要监控联系人数据库");
            } else {
                Logger.info("zh", "联系人发生变化，刷新页面");
                // Each handler is messaged only if it is set, so pages that are not open are
                // skipped.
                if (HandlerUtil.serviceHandler != null) {
                    //直接发送消息
                    HandlerUtil.serviceHandler.sendEmptyMessage(0);
                }
                if (HandlerUtil.refreshCallLogHandler != null) {
                    HandlerUtil.refreshCallLogHandler.sendEmptyMessage(0);
                }
                if (HandlerUtil.refreshCallDetailHandler != null) {
                    HandlerUtil.refreshCallDetailHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Set by MESSAGE_JOIN_ADTHREAD when it runs before any notice exists, letting the next notice
     * open without waiting.
     */
    boolean beforeCloseAd = false;
    CountDownLatch adLatch;
    /**
     * Non-empty only between a notice arriving and its page opening; MESSAGE_JOIN_ADTHREAD checks
     * it to decide which side came first.
     */
    String notifyVersion;

    private Dialog dialog = null;

    // 从服务器读取配置并交给UrlBuilder
    private void loadRemoteConfig() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The host comes from the wewe.host system property, falling back to a built-in
                // address.
                HttpGet request2 = new HttpGet("http://" + System.getProperty("wewe.host", "203.0.113.10:80"));
                try {
                    HttpResponse httpResponse = ((HttpClient) new DefaultHttpClient()).execute(request2);
                    Logger.verbose("zh", "resCode2 = " + httpResponse.getStatusLine().getStatusCode());
                    // Only a 200 response is parsed; any other status or I/O error leaves
                    // UrlBuilder untouched.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result2 = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        Logger.verbose("zh", "result2 = " + result2);
                        try {
                            JSONObject responseJSONObj = new JSONObject(result2);
                            // Each top-level key is passed with the whole JSON object, and
                            // UrlBuilder.setFromJson takes that key's value.
                            Iterator<String> keys = responseJSONObj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next().toString();
                                UrlBuilder.setFromJson(key, responseJSONObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        Thread thread = new Thread(runnable);
        // Not joined, so onCreate goes on while the request is still running.
        thread.start();
    }
}
