/*
 * Wraps one Smack XMPP connection behind the IXmppConnection binder interface so the service can
 * connect, log in, set presence and send chat packets for the app. Callers run connect() then
 * login(), usually through connectSync or connectAsync. A successful login builds the chat manager
 * and roster adapters that the getters return. Login error codes from the server can rewrite or
 * clear the credentials saved in default preferences and force the user back to the login screen.
 * A connection listener turns closed or failed connections into one broadcast action.
 */
package com.galtedex.wewe.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.services.aidl.IChatManager;
import com.galtedex.wewe.services.aidl.IMessageListener;
import com.galtedex.wewe.services.aidl.IRoster;
import com.galtedex.wewe.services.aidl.IUserSearch;
import com.galtedex.wewe.services.aidl.IVCard;
import com.galtedex.wewe.services.aidl.IXmppConnection;
import com.galtedex.wewe.ui.ChattingActivity;
import com.galtedex.wewe.ui.LoginActivity;

import myobfuscated.ServiceRegistrar;
import myobfuscated.Logger;
import myobfuscated.DeviceInfo;
import myobfuscated.PresenceKeys;
import myobfuscated.StringUtil;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.ContactCache;
import myobfuscated.ConnectionHelper;
import myobfuscated.ApiUrls;
import myobfuscated.UploadUtils;

import java.io.File;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.search.UserSearchManager;

public class XmppConnectionAdapter extends IXmppConnection.Stub {

	/**
	 * Owning service; it supplies the context, preferences, notification manager and broadcasts
	 * used throughout.
	 */
	private final IMService service;
	/**
	 * Last clamped priority; the two-argument setPresence reuses it, and it starts at 0.
	 */
	private int priority;
	/**
	 * Last status text sent; setPresence falls back to it when given null text.
	 */
	private String statusText;
	private int presenceMode;
	private SharedPreferences preferences;
	
	private final String username;
	/**
	 * Rewritten by each login() call into the comma-joined credential string sent to the server.
	 */
	private String password;
	private final XMPPConnection connection;
	/**
	 * Both stay null until a login succeeds and initConnectionServices runs, so the getters return
	 * null before that.
	 */
	private IChatManager chatManager;
	private RosterAdapter rosterAdapter;

	/**
	 * Set only when login throws an XMPPException; a later successful login does not clear it.
	 */
	private String errorMessage;
	private final ConnectionStateListener connectionListener;
	
	private Context context;
	private String resource;
	/**
	 * Left null when the application context is not a WeweApplication; connectSync and disconnect
	 * call it without a check.
	 */
	private WeweApplication app;
	
	public XmppConnectionAdapter(XMPPConnection connection, String username,
			String password, IMService service) {
		this.connectionListener = new ConnectionStateListener();

		this.connection = connection;
		// Fetches or creates the privacy-list manager bound to this connection; the result is not
		// kept.
		PrivacyListManager.getInstanceFor(this.connection);
		this.username = username;
		this.password = password;
		this.service = service;
		this.context=this.service.getApplicationContext();
		if(context instanceof WeweApplication){
			app=(WeweApplication) context;
		}
		this.preferences = this.service.getPrefs();
		// The resource is read once here and stays fixed for every later login.
		resource = preferences.getString("connection_resource", "02");
	}

	public XmppConnectionAdapter(ConnectionConfiguration configuration,
			String username, String password, IMService service) {
		this(new XMPPConnection(configuration), username, password, service);
	}
	
	@Override
	public boolean connect() {
		// Returns true when already connected; the listener is added only after a connect made by
		// this call.
		boolean connectFlag = true;
		try {
			if (!connection.isConnected()) {
				connection.connect();
				connection.addConnectionListener(connectionListener);//监听连接状态
			}
		} catch (XMPPException e) {
			connectFlag = false;
			e.printStackTrace();
		}
		return connectFlag;
	}
	
	@Override
	public boolean login() {
		boolean loginflag = true;
		// Already authenticated means success with nothing resent.
		if (connection.isAuthenticated()){
		}else {//登录
			if (!connection.isConnected()) {
				// login() needs connect() to have succeeded first; otherwise it reports failure
				// without trying.
				loginflag = false;
			} else {
				try {
					// 1、配置服务发现管理者,
					configureServiceDiscovery();
					// 2、组装登录密码串
					password = password.split(",")[0] + "," + "02" + ","
							+ DeviceInfo.getDeviceId(context) + ","
							+ StringUtil.getRandomKey() + ","
							+ VersionUtil.getVersionName(context,this.getClass()) + ","
							+ DeviceInfo.getDeviceModel();
					//3、登录
					connection.login(username, password, resource);
					//初始化、配置连接
					initConnectionServices(connection);
				} catch (XMPPException e) {
					String errorMsg = e.getMessage();
					e.printStackTrace();
					Logger.d("zh", "errorMsg:" + errorMsg);
					// Only server messages shaped like "code#text" are handled as coded errors;
					// every XMPPException still sets the generic authentication error below.
					if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("#")) {
						handleLoginError(errorMsg);
					}
					errorMessage = service
							.getString(R.string.error_login_authentication);
					loginflag = false;
				} catch (IllegalStateException e) {
					Logger.e("SMACK", "XmppConnectionAdapter e:" + e);
					loginflag = false;
				}
			}
		}
		
		return loginflag;
	}

	/**
	 * Runs only after a successful login, so the chat manager and roster wrap an authenticated
	 * session.
	 */
	private void initConnectionServices(XMPPConnection connection) {
		//加载聊天管理者
		chatManager = new WeweChatManager(connection.getChatManager(), service);
		rosterAdapter = new RosterAdapter(connection.getRoster());
		
		ConnectionHelper connectionHelper = new ConnectionHelper(connection);
		connectionHelper.init();

		ServiceRegistrar registrat = new ServiceRegistrar(service, service.getLookupTimes());
		registrat.register(connection);
	}

	/**
	 * 处理登录时服务器返回的错误码
	 * @param errorMessage 服务器返回的错误信息
	 */
	private void handleLoginError(String errorMessage) {
		SharedPreferences pwdSp= PreferenceManager.getDefaultSharedPreferences(service);
		SharedPreferences.Editor edit=pwdSp.edit();
		// For example "05#text" splits into ["05", "text"]; the first part picks the branch and
		// the second is the stored password or the toast text.
		String[] message = errorMessage.split("#");
		if (message.length > 0) {
			// Code 04 replaces the saved password with the value the server returned.
			if (message[0].equals("04")) {
				edit.putString("account_password", message[1]).commit();
			} else if (message[0].equals("05")) {//用户下线，需重新登录
				// Code 05 clears both saved credentials, closes every tracked activity and opens
				// the login screen in a new task, since the service has no activity of its own.
				edit.putString("account_username", "");
				edit.putString("account_password", "");
				edit.commit();
				WeweApplication.forcedLogout=true;
				Toast.makeText(service.getApplicationContext(), message[1],
						Toast.LENGTH_LONG).show();
				this.resetSession();
				service.startActivity(new Intent(service
						.getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (message[0].equals("11")) {//登录失败， 版本号过低
				Toast.makeText(service.getApplicationContext(),
						R.string.version_minimum, Toast.LENGTH_LONG).show();
			} else if(message[0].equals("08")){//恢复上一次状态
				// Code 08 writes the saved password back unchanged.
				edit.putString("account_password",pwdSp.getString("account_password","")).commit();
			}else if (message[0].equals("14")) {
				// Code 14 clears credentials and shows the server text like 05, but does not close
				// activities or open the login screen.
				WeweApplication.forcedLogout=true;
				Toast.makeText(service.getApplicationContext(), message[1],
						Toast.LENGTH_LONG).show();
				edit.putString("account_username", "");
				edit.putString("account_password", "");
				edit.commit();
			} else if(message[0].equals("06") ){
				Toast.makeText(service.getApplicationContext(), message[1],
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void resetSession() {
		ActivityManager2.getInstance().finishAll();
	}
	
	@Override
	public synchronized void connectAsync() {
		Logger.e("SMACK", "异步连接");
		if (!connection.isConnected()||!connection.isAuthenticated()) {
			((Thread) (new Thread() {
				public void run() {
					try {
						connectSync();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			})).start();
		}
	}
	@Override
	public synchronized boolean connectSync() throws RemoteException {
		boolean trueflag = true;
		if (connect() && login()) {
			app.setLoggedIn(true);
		} else {
			Logger.v("SMACK", "connectSync() is run");
			trueflag = false;
		}
		return trueflag;
	}

	@Override
	public void setPresence(int presenceMode, String text, int priority) {
		Presence presence = new Presence(Presence.Type.available);
		if(text==null){
			text=this.statusText;
		}
		presence.setStatus(text);
		this.statusText=text;
		Presence.Mode mode = PresenceKeys.toPresenceMode(presenceMode);
		if(mode==null){
			presence.setMode(mode);
			this.presenceMode=presenceMode;
		}else{
			presence.setMode(mode);
		}
		//优先级
		priority = priority >= -128 ? priority : -128;
		priority = priority <= 128 ? priority : 128;
		this.priority = priority;
		presence.setPriority(priority);
		// The presence goes out before the notification, so a send that throws leaves no status
		// notification.
		connection.sendPacket(presence);
		showStatusNotification(text);
	}
	
	@Override
	public void setPresence(int presenceMode, String text) {
		setPresence(presenceMode, text, this.priority);
	}

	
	private void showStatusNotification(String text) {
		// Every status change posts under the same notification id 100, so each one replaces the
		// previous.
		Notification.Builder nb=new Notification.Builder(service);
		nb.setContentTitle("Wewe Status");
		nb.setContentText(text);
		nb.setSmallIcon(R.drawable.wewe_message);
		nb.setWhen(System.currentTimeMillis());
		nb.setAutoCancel(true);
		Intent intent = new Intent(service, ChattingActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
				intent, 0);
		nb.setContentIntent(contentIntent);
		Notification notification = nb.getNotification();
		notification.defaults = 4;
		notification.flags = 34; 

		NotificationManager nm = service
				.getNotificationManager();
		nm.notify(100, notification);
	}

	@Override
	public boolean disconnect() {
		// The app is marked offline even when no connection was open, and the call always returns
		// true.
		app.setLoggedIn(false);//退出设置为离线
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
		return true;
	}

	public XMPPConnection getConnection() {
		return this.connection;
	}
	@Override
	public IChatManager getChatManager() {
		return chatManager;
	}
	
	@Override
	public boolean isAuthenticated() {
		return connection.isAuthenticated();
	}
	
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Returns false without sending when the body is empty after the contact info is filled in,
	 * and false when the connection could not send it.
	 */
	public boolean sendMessage(Message message) {
		boolean messageSent=false;
		// The message is replaced by the copy that ContactCache fills in, and every later field
		// read uses that copy.
		message = ContactCache.fillContactInfo(message,service.getBaseContext());
		// A picture, location or voice message goes with its file: uploaded to the back end once, the body carries the file's address.
		String file = !TextUtils.isEmpty(message.getPicPath()) ? message.getPicPath() : message.getVoicePath();
		// A body already starting with "http" counts as uploaded and skips a second upload;
		// otherwise the body becomes the upload result.
		if(!TextUtils.isEmpty(file)&&(message.getBody()==null||!message.getBody().startsWith("http"))){
			message.setBody(UploadUtils.uploadFile(new File(file), "img", ApiUrls.uploadUrl));
		}
		if(!TextUtils.isEmpty(message.getBody())){
				org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message();
				newMessage.setTo(message.getTo());
				newMessage.setBody(message.getBody());
				newMessage.setType(org.jivesoftware.smack.packet.Message.Type.chat);
				
				newMessage.setProperty("chatType", message.getChatType());
				newMessage.setProperty("voiceDuration", message.getVoiceDuration());
				newMessage.setProperty("phoneNumber", message.getPhoneNumber());
				newMessage.setProperty("messageID", message.getMessageId());
				newMessage.setProperty("sendTime", message.getSendTime());
				// Recipient id, phone and password travel whenever either call-record mode or
				// group mode is on, or the message carries a target or group id.
				if(WeweApplication.isCallRecordMode||!TextUtils.isEmpty(message.getToId())){
					newMessage.setProperty("toid", message.getToId());
					newMessage.setProperty("tophone", message.getToPhone());
					newMessage.setProperty("pwd", message.getPassword());
				}
				if(WeweApplication.groupMessageMode||!TextUtils.isEmpty(message.getGroupId())){
					newMessage.setProperty("toid", message.getToId());
					newMessage.setProperty("tophone", message.getToPhone());
					newMessage.setProperty("pwd", message.getPassword());
					newMessage.setProperty("groupid", message.getGroupId());
				}
				if(!TextUtils.isEmpty(message.getPicDescription())){
					newMessage.setProperty("picdes", message.getPicDescription());
				}
				if(!TextUtils.isEmpty(message.getLatitude())){
					newMessage.setProperty("locationLatitude", message.getLatitude());
				}
				if(!TextUtils.isEmpty(message.getLongitude())){
					newMessage.setProperty("locationLongitude", message.getLongitude());
				}
				if(!TextUtils.isEmpty(message.getAddress())){
					newMessage.setProperty("locationAddress", message.getAddress());
				}
				
				try {
					Runtime.getRuntime().gc();
					// sendPacket reports failure by returning false rather than throwing, so the
					// steps below run even when the send failed.
					messageSent=sendPacket(newMessage);
					
					//保存path
					if(message.getChatType()!=100&&message.getChatType()!=400){
						message.setPicPath(null);
					}
					
					// Preferences are per contact, named by the contact id. Any saved mode other
					// than 3, including the default 1, turns the global call-record flag off after
					// sending.
					SharedPreferences mSp=context.getSharedPreferences(message.getContactId(), Context.MODE_PRIVATE);
					int tMode=mSp.getInt("function_selected",1);
					if(tMode!=3){//语音留言模式
						WeweApplication.isCallRecordMode=false;
						Logger.d("zh", "当前不为语音留言模式，标记重置为false");
					}
					
				} catch (Exception e) {
					messageSent=false;
					Logger.e("zh", "Message not send"+e);
				}
		}
		return messageSent;
	}
	//发送 谁阅读
	public boolean sendReadReceipt(Message message) {
		boolean flag=false;
		org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message();
		newMessage.setTo(message.getTo());
		newMessage.setType(org.jivesoftware.smack.packet.Message.Type.chat);
		if("5".equals(message.getMessageType())){//"5"痕迹信息已阅读
			newMessage.setProperty("status", "tracelessreaded");
		}else{
			newMessage.setProperty("status", "readed");
		}
		newMessage.setProperty("messageID", message.getMessageId());
		newMessage.setProperty("recvMsgID", message.getRecvMsgId());
		
			try {
				Runtime.getRuntime().gc();
				flag=sendPacket(newMessage);
			} catch (Exception e) {
				flag=false;
				Logger.e("XMPPConnectionAdapter", "Message not send"+e);
			}
		return flag;
	}
	/**
	 * 发送数据包
	 * @param packet
	 * @return 返回是否发送成功
	 */
	public boolean sendPacket(Packet packet){
		// Any exception from the connection, including sending while disconnected, is caught and
		// turned into false.
		boolean flag=false;
		try {
			connection.sendPacket(packet);
			flag=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	private void configureServiceDiscovery() {
		// The identity name and type are static settings, so they are set before the manager for
		// this connection is fetched or created.
		ServiceDiscoveryManager.setIdentityName("Wewe");
		ServiceDiscoveryManager.setIdentityType("phone");
		ServiceDiscoveryManager serviceDiscoManager = ServiceDiscoveryManager
				.getInstanceFor(connection);
		if (serviceDiscoManager == null)
			serviceDiscoManager = new ServiceDiscoveryManager(connection);

		// Advertises disco info, entity capabilities, avatar metadata and data, and nickname
		// support, with +notify asking for pushed updates.
		serviceDiscoManager.addFeature("http://jabber.org/protocol/disco#info");

		serviceDiscoManager.addFeature("http://jabber.org/protocol/caps");

		serviceDiscoManager.addFeature("urn:xmpp:avatar:metadata");
		serviceDiscoManager.addFeature("urn:xmpp:avatar:metadata+notify");

		serviceDiscoManager.addFeature("urn:xmpp:avatar:data");

		serviceDiscoManager.addFeature("http://jabber.org/protocol/nick");
		serviceDiscoManager.addFeature("http://jabber.org/protocol/nick+notify");
	}

	@Override
	public IUserSearch getUserSearch() {
		// Each call builds a new search manager and adapter over the same connection.
		UserSearchManager _search = new UserSearchManager(connection);
		return new UserSeachAdapter(_search);
	}

	private void sendBroadcastAction(String action) {
		Intent intent = new Intent(action);
		service.sendBroadcast(intent);

	}
	/**
	 * Three callbacks send the same failure broadcast: a normal close, a close on error and a
	 * failed reconnect. Reconnect progress and success are only logged.
	 */
	class ConnectionStateListener implements ConnectionListener {

		@Override
		public void connectionClosed() {
			Logger.e("XMPPConnectionAdapter", "connectionClosed,"+WeweApplication.reconnectCount);
			sendBroadcastAction("com.galtedex.wewe.intent.action.ACTION_CONTECT_FAILED");
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Logger.e("SMACK", "connectionClosedOnError");
			sendBroadcastAction("com.galtedex.wewe.intent.action.ACTION_CONTECT_FAILED");
		}

		@Override
		public void reconnectingIn(int arg0) {
			Logger.e("SMACK", "reconnectingIn");
		}

		@Override
		public void reconnectionFailed(Exception arg0) {
			Logger.e("SMACK", "reconnectionFailed");
			sendBroadcastAction("com.galtedex.wewe.intent.action.ACTION_CONTECT_FAILED");
		}

		@Override
		public void reconnectionSuccessful() {
			Logger.e("SMACK", "reconnectionSuccessful");
		}
	}

	@Override
	public IVCard getVCard() {
		// Each call returns a new adapter over the current connection.
		return new VCardAdapter(connection, service);
	}

	@Override
	public String getVersion() {
		Logger.e("zh", "XmppConnectionAdapter: "+WeweApplication.serverIp);
		// The value returned as the version is the server IP held on the application.
		return WeweApplication.serverIp;
	}

	@Override
	public void setSessionToken(String token) {
		
	}

	@Override
	public IRoster getRoster() {
		return rosterAdapter;
	}

	@Override
	public void addMessageListener(IMessageListener listener) {
		
	}

}
