/*
 * Connects a Smack ChatManager to remote clients through the IChatManager AIDL stub, keeping one
 * ChatAdapter per participant in a concurrent map. Every chat Smack creates reaches
 * ChatListener.chatCreated, which builds or reuses the adapter, attaches the same listener as its
 * message listener and broadcasts onChatChanged to registered IChatManagerListener callbacks.
 * Incoming messages then arrive at onMessageReceived, which derives a conversation key, marks
 * whether that chat is on screen, saves the message through ContactMessageStore and, only when the
 * save succeeds, posts a notification built from shared unread counters. Chat and group
 * notifications both use id 0, so each replaces the one before, and removeChat cancels it.
 */
package com.galtedex.wewe.services;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.services.aidl.IChat;
import com.galtedex.wewe.services.aidl.IChatManager;
import com.galtedex.wewe.services.aidl.IChatManagerListener;
import com.galtedex.wewe.services.aidl.IMessageListener;
import com.galtedex.wewe.services.aidl.IRoster;
import com.galtedex.wewe.ui.BindPhoneActivity;
import com.galtedex.wewe.ui.ChattingActivity;
import com.galtedex.wewe.ui.GroupRecordChatActivity;
import com.galtedex.wewe.ui.MainTabActivity;
import com.galtedex.wewe.utils.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import myobfuscated.ContactMessageStore;
import myobfuscated.DatabaseHelper;
import myobfuscated.Logger;
import myobfuscated.StringUtil;
import myobfuscated.LoginChecker;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;

public class WeweChatManager extends IChatManager.Stub {
	/**
	 * Keyed by the participant string Smack reports for a chat. Binder calls on this stub can run
	 * on several threads, so the map is concurrent.
	 */
	private final Map<String, ChatAdapter> chatAdapters = new ConcurrentHashMap<String, ChatAdapter>();
	private final ChatListener chatListener;
	private final ChatManager chatManager;
	/**
	 * RemoteCallbackList drops callbacks whose process has died and must be walked between
	 * beginBroadcast and finishBroadcast, as chatCreated does.
	 */
	private final RemoteCallbackList<IChatManagerListener> listenerList;

	private boolean active = true;

	/**
	 * Holds the notification most recently built by either show method; each build overwrites it.
	 */
	private Notification notification;

	private final IMService imService;

	public WeweChatManager(ChatManager chatManager, IMService imService) {
		chatListener = new ChatListener();
		listenerList = new RemoteCallbackList<IChatManagerListener>();
		this.imService = imService;
		this.chatManager = chatManager;
		// Registering here sends every chat Smack creates through chatCreated, including chats
		// opened by openChat.
		this.chatManager.addChatListener(chatListener);
	}

	@Override
	public void addListener(IChatManagerListener listener) {
		if (listener != null)
			listenerList.register(listener);
	}

	@Override
	public IChat getChat(Contact contact) {
		// Looks up by full jid and returns null when nothing is stored under that key; no adapter
		// is created here.
		return getAdapter(contact);
	}

	public static String notificationTitle = null;

	@Override
	public IChat createChat(Contact contact, IMessageListener listener) {
		return openChat(contact.getFullJid(), listener);
	}

	/**
	 * Without a listener, Smack is always asked for a new Chat. With a listener, an adapter
	 * already stored under jsonId is reused and the listener added to it; otherwise a new Smack
	 * chat is created first. In both create paths getOrCreateAdapter returns the stored adapter if
	 * chatCreated has already put one for that participant.
	 */
	public IChat openChat(String jsonId, IMessageListener listener) {
		ChatAdapter adapter;

		if (listener == null) {
			adapter = getOrCreateAdapter(chatManager.createChat(jsonId, null));
		} else {
			if (chatAdapters.containsKey(jsonId)) {
				adapter = chatAdapters.get(jsonId);
				adapter.addMessageListener(listener);
			} else {
				adapter = getOrCreateAdapter(chatManager.createChat(jsonId, null));
				adapter.addMessageListener(listener);
			}
		}
		return adapter;
	}

	@Override
	public void addChat(IChat chat) throws RemoteException {
		// A null chat is ignored. The notification is cancelled first, then the adapter stored
		// under the contact's jid is dropped from the map.
		if (chat != null) {
			removeChat(chat);
			chatAdapters.remove(chat.getContact().getJid());
		}
	}

	@Override
	public void removeChat(IChat chat) {
		// Cancels id 0, the only id both show methods post under; the chat argument is not read.
		imService.cancelNotification(0);
	}

	@Override
	public IChat createChat(String jsonId, IMessageListener messageListener) {
		return openChat(jsonId, messageListener);
	}

	/**
	 * Returns the stored adapter for the chat's participant, or configures a new one from the
	 * default shared preferences: history archiving defaults to false and the username to an empty
	 * string.
	 */
	private ChatAdapter getOrCreateAdapter(Chat chat) {
		ChatAdapter adapter;
		String participant = chat.getParticipant();
		if (chatAdapters.containsKey(participant)) {
			adapter = chatAdapters.get(participant);
		} else {
			adapter = new ChatAdapter(chat);
			boolean archiveEnabled = PreferenceManager.getDefaultSharedPreferences(imService.getBaseContext())
					.getBoolean("settings_key_history", false);
			String username = PreferenceManager.getDefaultSharedPreferences(imService.getBaseContext()).getString(
					"account_username", "");
			String chatHistoryPath = PreferenceManager.getDefaultSharedPreferences(imService.getBaseContext())
					.getString("settings_chat_history_path", "");
			// An empty setting falls back to a path that is resolved under the external storage
			// root. The default becomes <external storage>/Android/data/com.galtedex.wewe/chat/.
			if ("".equals(chatHistoryPath)) {
				chatHistoryPath = "/Android/data/com.galtedex.wewe/chat/";
			}

			adapter.setArchiveEnabled(archiveEnabled);
			// The archive file is named after the account username, which is empty when the
			// setting is unset.
			adapter.setArchiveFileName(username);
			// File(parent, child) joins the two even though the child starts with a slash, so a
			// root of /sdcard gives /sdcard/Android/data/com.galtedex.wewe/chat.
			File archiveDir = new File(Environment.getExternalStorageDirectory(), chatHistoryPath);
			adapter.setArchiveDir(archiveDir);

			// Stored under the participant, the same key that openChat and chatCreated reach
			// through getOrCreateAdapter.
			chatAdapters.put(participant, adapter);
		}
		return adapter;
	}

	/**
	 * The map is keyed by participant, so this finds an adapter only when the contact's full jid
	 * equals that participant string exactly.
	 */
	public ChatAdapter getAdapter(Contact contact) {
		String jid = contact.getFullJid();
		return chatAdapters.get(jid);
	}

	@Override
	public List<Contact> getContacts() throws RemoteException {
		List<Contact> contacts = new ArrayList<Contact>();

		IRoster roster = imService.getConnection().getRoster();
		for (ChatAdapter ca : chatAdapters.values()) {
			if (ca.getMessages().size() > 0) {
				Contact mcontact = roster.getContact(ca.getContact().getJid());
				if (mcontact == null) {
					contacts.add(new Contact(ca.getContact().getJid()));
				} else {
					contacts.add(mcontact);
				}
			}
		}
		return contacts;
	}

	@Override
	public void removeListener(IChatManagerListener listener) {
		if (listener != null)
			listenerList.unregister(listener);
	}

	/**
	 * One instance acts both as the Smack chat-creation listener and as the message listener on
	 * every adapter that chatCreated sets up, so incoming messages from those chats all reach
	 * onMessageReceived.
	 */
	class ChatListener extends IMessageListener.Stub implements ChatManagerListener {
		public ChatListener() {
		}

		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			IChat adapter = getOrCreateAdapter(chat);
			try {
				adapter.addMessageListener(chatListener);
				// beginBroadcast returns the number of live callbacks. finishBroadcast sits in
				// finally because a later beginBroadcast throws while a broadcast is still open.
				int i = listenerList.beginBroadcast();
				try {
					for (int j = 0; j < i; j++) {
						listenerList.getBroadcastItem(j).onChatChanged(adapter, createdLocally);
					}
				} finally {
					listenerList.finishBroadcast();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("unused")
		@Override
		public void onChatOpened(IChat chat) {
		}

		/**
		 * status receives the unread contact count and miss the unread message count. Under flagN
		 * the chat path is always taken; otherwise it is taken only when exactly one contact has
		 * unread messages, and several contacts lead to MainTabActivity with miss_ms and counterAA
		 * set to 1. ChattingActivity is chosen when LoginChecker.isBound is true or the jid's name
		 * equals one fixed value, BindPhoneActivity otherwise.
		 */
		private PendingIntent createChatPendingIntent(String jsonId, int status, int miss, Message message) {
			Intent intent = null;
			try {
				if (WeweApplication.flagN) {
					if(LoginChecker.isBound(imService)||"69705".equals(StringUtil.parseName(jsonId))){
						intent = new Intent(imService, ChattingActivity.class);
					}else{
						intent = new Intent(imService, BindPhoneActivity.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("key_jid", jsonId);
					intent.putExtra("key_phone_number", message.getPhoneNumber());
				} else {
					if (status == 1) {
						Logger.debug("zh", "-----------jid:" + jsonId);
						if(LoginChecker.isBound(imService)||"69705".equals(StringUtil.parseName(jsonId))){
							intent = new Intent(imService, ChattingActivity.class);
						}else{
							intent = new Intent(imService, BindPhoneActivity.class);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("key_jid", jsonId);
						intent.putExtra("key_phone_number", message.getPhoneNumber());
						if(!TextUtils.isEmpty(message.getThirdServicePlatform())){
							intent.putExtra("key_kefu_name", message.getThirdServicePlatform());
							// 增加从通知栏判断进去的标识
							intent.putExtra("jump_customer_service_flag", "yes");
						}
					} else {
						intent = new Intent(imService, MainTabActivity.class);
						intent.putExtra("miss_ms", miss);
						WeweApplication.counterAA = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Request code 0 with FLAG_UPDATE_CURRENT makes repeated notifications aimed at the
			// same activity share one PendingIntent, whose extras are replaced by the latest ones.
			return PendingIntent.getActivity(imService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		private PendingIntent createGroupPendingIntent(IChat chat, String groupId) {
			Intent intent = null;
			try {
				intent = new Intent(imService, GroupRecordChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("group_id", groupId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return PendingIntent.getActivity(imService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		/**
		 * The title comes from IMService.callerName, falling back to the message's phone number.
		 * The ticker is set before the multi-contact branch swaps the title for the app name, so
		 * the ticker keeps the caller.
		 */
		private void showChatNotification(String jsonId, Message message, String content) {

			imService.startMessageQueue();

			// Worked cases: contactCount=1, messageCount=1 shows content, or the body for type 100.
			// contactCount=1, messageCount=4 shows msgnum2(4). contactCount=3, messageCount=5 titles the app
			// name and shows contactnum(3) followed by msgnum1(5).
			int contactCount = ContactMessageStore.unreadContactCount;
			int messageCount = ContactMessageStore.unreadMessageCount;
			String text = imService.getString(R.string.chat_notify_msgnum1, Integer.valueOf(messageCount));
			// With one unread message the caller's content is shown, and content is null when the
			// chat is active, unless the type-100 branch below replaces it with the body.
			if (messageCount == 1)
				text = content;
			if (messageCount == 1) {
				if (message.getChatType() == 100) {
					text = message.getBody();
				}
			}
			String title = IMService.callerName;
			try {
				if (title == null || "".equals(title)) {
					title = message.getPhoneNumber();
				}
				Builder builder = new Builder(imService);
				builder.setSmallIcon(R.drawable.wewe_message);
				builder.setTicker(title);

				if (contactCount != 1) {
					title = imService.getString(R.string.app_name);
					String othermsg = imService.getString(R.string.chat_notify_contactnum, Integer.valueOf(contactCount));
					text = othermsg + text;
				} else {
					if (messageCount != 1)
						text = imService.getString(R.string.chat_notify_msgnum2, Integer.valueOf(messageCount));
				}

				// When flagY is set nothing is posted and the builder is discarded, though
				// startMessageQueue has already run.
				if (!WeweApplication.flagY) {
					builder.setWhen(System.currentTimeMillis());
					builder.setAutoCancel(true);

					builder.setContentTitle(title);
					builder.setContentText(text);
					builder
							.setContentIntent(createChatPendingIntent(jsonId, contactCount, messageCount, message));

					notification = builder.getNotification();
					// Posting under id 0 replaces any chat or group notification already shown.
					imService.showNotification(0, notification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Uses the same shared counters with group strings. The small icon and ticker are set only
		 * when content is non-null, which onMessageReceived passes only for inactive chats. For
		 * example, contactCount=2 and messageCount=3 titles the app name and shows contactnum(2)
		 * followed by group msgnum1(3). Unlike the chat version, flagY is not checked.
		 */
		private void showGroupNotification(IChat chat, Message message, String content) {

			imService.stopMessageQueue();

			int contactCount = ContactMessageStore.unreadContactCount;
			int messageCount = ContactMessageStore.unreadMessageCount;
			String noticeText = imService.getString(R.string.group_record_chat_notify_msgnum1, Integer.valueOf(messageCount));
			if (messageCount == 1)
				noticeText = content;
			String text = noticeText;
			String title = IMService.callerName;
			try {
				if (title == null || "".equals(title)) {
					title = message.getPhoneNumber();
				}
				Builder builder = new Builder(imService);
				if (content != null) {
					builder.setSmallIcon(R.drawable.wewe_message);
					builder.setTicker(title);
				}

				if (contactCount != 1) {
					title = imService.getString(R.string.app_name);
					String othermsg = imService.getString(R.string.chat_notify_contactnum, Integer.valueOf(contactCount));
					text = othermsg + noticeText;
				} else {
					if (messageCount != 1)
						text = imService.getString(R.string.group_record_chat_notify_msgnum2, Integer
								.valueOf(messageCount));
				}

				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				builder.setContentTitle(title);
				builder.setContentText(text);
				// The intent opens GroupRecordChatActivity with the message's group id.
				builder.setContentIntent(createGroupPendingIntent(chat, message.getGroupId()));

				notification = builder.getNotification();
				imService.showNotification(0, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMessageReceived(IChat chat, Message message) {
			try {
				String jsonId = StringUtil.parseName(message.getFrom());
				if("7116740".equals(jsonId)){
					try {
						ContactMessageStore store = new ContactMessageStore(imService
								.getContentResolver());
						store.updateMessageStatus("-9999", 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					imService.sendBroadcast(new Intent("com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
				}else{
					// The shared helper is reopened when null or closed because the group switch
					// check and addNewUser below use it.
					if(HandlerUtil.dbUtil==null||!HandlerUtil.dbUtil.isOpen()){
						HandlerUtil.dbUtil=new DatabaseHelper(imService).open();
					}

					String fromid = message.getFromId();
					String fromPhone = message.getFromPhone();
					String groupId = message.getGroupId();
					// Key derivation: a non-empty fromid other than "0" becomes the key, so fromid
					// 123 gives 123. Fromid "0" gives the parsed name of a fixed address followed
					// by fromPhone. An empty fromid keeps the parsed name of the sender.
					if (!TextUtils.isEmpty(fromid)) {
						if (!"0".equals(fromid)) {
							jsonId = fromid;
						} else {
							jsonId = StringUtil.parseName("phoneMsg@im.example") + fromPhone;
						}
					}
					Logger.debug("zh", "mFrom:" + jsonId + "----chatCreatebyId:"
							+ WeweApplication.currentChatId);
					// The chat is muted only when the key equals WeweApplication.currentChatId.
					// For group messages the check below overrides this.
					if (jsonId.equalsIgnoreCase(WeweApplication.currentChatId)) {
						chat.setChatOpen(true);
					} else {
						chat.setChatOpen(false);
					}
					if (!TextUtils.isEmpty(fromPhone)) {
						message.setPhoneNumber(fromPhone);
					}
					if (!TextUtils.isEmpty(groupId)) {
						// 判断群组消息的接收开关
						if(!HandlerUtil.dbUtil.isGroupMessageEnabled(groupId)){
							return;
						}
						message.setSecondaryGroupId(groupId);
						Logger.debug("zh", "groupId:" + groupId + "----chatCreatebyId:"
								+ WeweApplication.cachedVoicePath);
						// The group is treated as open when its id matches
						// WeweApplication.cachedVoicePath, ignoring case.
						if (groupId.equalsIgnoreCase(WeweApplication.cachedVoicePath)) {
							chat.setChatOpen(true);
						} else {
							chat.setChatOpen(false);
						}
						// Group keys get a prefix: fromid 123 gives groupwewe123, fromid "0" gives
						// groupnotwewe plus the phone; an empty fromid keeps the earlier key.
						if (!TextUtils.isEmpty(fromid)) {
							if (!"0".equals(fromid)) {
								jsonId = "groupwewe" + fromid;
							} else {
								jsonId = "groupnotwewe" + fromPhone;
							}
						}
					}

					// The remark carries the derived key, which names the chat notification
					// whenever fromid is non-empty.
					message.setRemark(jsonId);

					// 若遇到新注册用户消息，通知主界面，否则直接写入数据库
					String newPhone = message.getNewPhone();
					String newWeweId = message.getNewWeweId();
					// Both values must be non-empty. With a handler present they go out as what=1
					// with a Bundle; without one they are written directly through addNewUser.
					if (!TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(newWeweId)) {
						Logger.debug("zh", "收到新注册用户消息：" + newPhone + "-----" + newWeweId);
						if (HandlerUtil.serviceHandler != null) {
							android.os.Message msg = android.os.Message.obtain();
							Bundle data = new Bundle();
							data.putString("newPhone", newPhone);
							data.putString("newWeweid", newWeweId);
							msg.setData(data);
							msg.what = 1;
							HandlerUtil.serviceHandler.sendMessage(msg);
						} 
						else {
							HandlerUtil.dbUtil.addNewUser(newPhone, newWeweId, 1);
						}
					}

					ContactMessageStore contactMessageStore = new ContactMessageStore(
							imService.getContentResolver());
					// The notification, the handler ping and the broadcast all depend on
					// saveMessage returning true.
					if(contactMessageStore.saveMessage(imService, message)){
						if (!TextUtils.isEmpty(groupId)) {
							if (!chat.isActive()) {
								showGroupNotification(chat, message, imService
										.getString(R.string.group_record_chat_from_call));
							} else {
								showGroupNotification(chat, message, null);
							}
						} else{
							if (!chat.isActive()){
								if (chat instanceof ChatAdapter) {
									// An inactive chat's adapter is stored again under its
									// contact's jid.
									chatAdapters.put(chat.getContact().getJid(), (ChatAdapter) chat);
								}
								String content = null;
								// Picks a description by chat type; unknown types leave content
								// null. For example, type 200 with a non-empty latitude gives
								// chat_location, and without one chat_from_picture.
								switch (message.getChatType()) {
								case 500:
									content = imService.getString(R.string.chat_from_traceless_pic);
									break;
								case 400:
									content = imService.getString(R.string.chat_from_traceless_text);
									break;
								case 200:
									String location = message.getLatitude();
									if (!TextUtils.isEmpty(location)) {
										content = imService.getString(R.string.chat_location);
									} else {
										content = imService.getString(R.string.chat_from_picture);
									}
									break;
								case 100:
									content = imService.getString(R.string.chat_from_text);
									break;
								case 300:
									content = imService.getString(R.string.chat_from_video);
									break;
								case 600:
									content = imService.getString(R.string.chat_from_traceless_auto);
									break;
								default:
									break;
								}
								if (!TextUtils.isEmpty(fromid)) {
									showChatNotification(message.getRemark(), message, content);
								} else {
									showChatNotification(chat.getContact().getJid(), message, content);
								}
							} else{
								if (!TextUtils.isEmpty(fromid)) {
									showChatNotification(message.getRemark(), message, null);
								} else {
									showChatNotification(chat.getContact().getJid(), message, null);
								}
							}
						}
						if(HandlerUtil.chatStatusChangeHandler != null){
							// Asks the status handler for what=5 after a 50 ms delay, only when
							// that handler exists.
							HandlerUtil.chatStatusChangeHandler.sendEmptyMessageDelayed(5,50);
						}
						imService.sendBroadcast(new Intent("com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
