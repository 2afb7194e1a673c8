package myobfuscated;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.MessageContact;
import com.galtedex.wewe.services.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Chat store: message rows and conversation rows of db.MessageProvider. */
public class ContactMessageStore {
	public static final Uri MESSAGES = Uri.parse("content://com.galtedex.wewe.db.MessageProvider/messages");
	public static final Uri CONTACTS = Uri.parse("content://com.galtedex.wewe.db.MessageProvider/contacts");
	public static final String[] PROJECTION = { "_id", "contact_id", "chat_type", "text_content", "pic_path", "voice_path",
			"voice_duration", "chat_time", "message_time", "chat_status", "direction", "message_type", "message_id",
			"original_message_id", "message_group_id", "vip_account", "vip_proid", "latitude", "longitude", "address" };
	/** For contacts/messages (grouped by contact): max(_id) makes SQLite take the other message columns from each contact's newest row. */
	public static final String[] contactProjection = { "max(messages._id) AS _id", "jid", "name", "user_phone_number", "message_time", "miss_numbers", "kf_plat", "direction", "chat_type", "text_content", "latitude" };
	public static int unreadContactCount, unreadMessageCount;
	private final ContentResolver resolver;
	private boolean queued;

	public ContactMessageStore(ContentResolver resolver) {
		this.resolver = resolver;
	}

	private static String contactOf(Message m) {
		return m.getContactId() != null ? m.getContactId() : m.getRemark();
	}

	/** The message's phone number; null where it has none (Message.getPhoneNumber gives a placeholder then). */
	static String phoneOf(Message m) {
		return m.getPhoneNumber().matches("\\+?[0-9]+") ? m.getPhoneNumber() : null;
	}

	/** Stores a message written by this app (ChattingActivity's fields). */
	public long insertMessage(Message m) {
		ContentValues v = new ContentValues();
		v.put("contact_id", contactOf(m));
		v.put("chat_type", m.getType() != 0 ? m.getType() : m.getChatType());
		v.put("text_content", TextUtils.isEmpty(m.getBody()) ? m.getPicDescription() : m.getBody()); // a picture keeps its description there
		v.put("pic_path", m.getPicPath());
		v.put("voice_path", m.getVoicePath());
		v.put("voice_duration", m.getVoiceDuration());
		v.put("chat_time", m.getChatTime() != 0 ? m.getChatTime() : m.getSendTime());
		v.put("message_time", m.getMessageTime() != 0 ? m.getMessageTime() : System.currentTimeMillis()); // one stored with no time: the time it is stored
		v.put("chat_status", m.getStatus());
		v.put("direction", m.getDirection());
		v.put("message_type", m.getMessageType());
		v.put("message_id", m.getMessageId());
		v.put("original_message_id", m.getRecvMsgId());
		v.put("message_group_id", m.getSecondaryGroupId() != null ? m.getSecondaryGroupId() : m.getGroupId());
		v.put("vip_account", m.getVipAccount());
		v.put("vip_proid", m.getVipProId());
		v.put("latitude", m.getLatitude());
		v.put("longitude", m.getLongitude());
		v.put("address", m.getAddress());
		Uri u = resolver.insert(Uri.withAppendedPath(MESSAGES, Uri.encode(String.valueOf(v.getAsString("contact_id")))), v);
		if (u == null) return -1;
		MessageContact c = new MessageContact(v.getAsString("contact_id"));
		c.setJid(v.getAsString("contact_id"));
		c.setPhone(phoneOf(m));
		c.setTime(v.getAsLong("message_time"));
		saveContact(c, false);
		return Long.parseLong(u.getLastPathSegment());
	}

	public boolean saveMessage(Message m) {
		return insertMessage(m) > 0;
	}

	/** Stores a received message once (by message id) and counts it unread; true when new. */
	public boolean saveMessage(Context ctx, Message m) {
		String jid = m.getRemark();
		if (m.getMessageId() != 0 && queryChatType(jid, m.getMessageId()) != -1) return false;
		fetchFile(m);
		ContentValues v = new ContentValues();
		v.put("contact_id", jid);
		v.put("chat_type", m.getChatType());
		v.put("text_content", m.getBody());
		v.put("pic_path", m.getSummary());
		v.put("voice_path", m.getDetail());
		v.put("voice_duration", m.getVoiceDuration());
		v.put("chat_time", m.getSendTime());
		v.put("message_time", m.getServerTime() != 0 ? m.getServerTime() : System.currentTimeMillis());
		v.put("chat_status", m.getLevel());
		v.put("direction", 0);
		v.put("message_id", m.getMessageId());
		v.put("original_message_id", m.getRecvMsgId());
		v.put("message_group_id", m.getSecondaryGroupId());
		v.put("latitude", m.getLatitude());
		v.put("longitude", m.getLongitude());
		v.put("address", m.getAddress());
		if (resolver.insert(Uri.withAppendedPath(MESSAGES, Uri.encode(String.valueOf(jid))), v) == null) return false;
		MessageContact c = new MessageContact(jid);
		c.setJid(jid);
		c.setPhone(phoneOf(m));
		c.setTime(v.getAsLong("message_time"));
		saveContact(c, false);
		setUnreadFlag(jid, count(jid) + 1);
		return true;
	}

	/** A picture, location or voice message's body is the back end's address of its file: fetched to a file here, the body becomes its caption. */
	private static void fetchFile(Message m) {
		int t = m.getChatType();
		if (t != 200 && t != 300 && t != 500 && t != 600 || m.getBody() == null || !m.getBody().startsWith("http")) return;
		boolean voice = t == 300 || t == 600;
		File f = new File(StoragePaths.createDir(voice ? WeweApplication.voiceDir : WeweApplication.imageDir), m.getRemark() + "_" + m.getMessageId());
		try (InputStream in = new URL(m.getBody()).openStream(); OutputStream out = new FileOutputStream(f)) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		} catch (Exception e) {
			Logger.e("ContactMessageStore", "file of message " + m.getMessageId() + ": " + e);
			return;
		}
		if (voice) m.setVoicePath(f.getPath());
		else m.setPicPath(f.getPath());
		m.setBody(m.getPicDescription());
	}

	private int count(String jid) {
		Cursor c = resolver.query(CONTACTS, new String[] { "miss_numbers" }, "jid=?", new String[] { jid }, null);
		try {
			return c != null && c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			if (c != null) c.close();
		}
	}

	/** Adds or updates the conversation row; resetUnread also writes the contact's unread count. */
	public void saveContact(MessageContact contact, boolean resetUnread) {
		ContentValues v = new ContentValues();
		v.put("jid", contact.getJid());
		if (contact.getName() != null) v.put("name", contact.getName());
		if (contact.getPhone() != null) v.put("user_phone_number", contact.getPhone());
		if (contact.getTime() != 0) v.put("latest_message_time", contact.getTime());
		if (contact.getKfPlat() != null) v.put("kf_plat", contact.getKfPlat());
		if (contact.getGroupId() != null) v.put("record_group_id", contact.getGroupId());
		if (resetUnread) v.put("miss_numbers", contact.getUnreadCount());
		if (resolver.update(CONTACTS, v, "jid=?", new String[] { contact.getJid() }) <= 0) resolver.insert(CONTACTS, v);
		if (contact.getName() == null && contact.getPhone() != null) nameIfNone(contact.getJid(), contact.getPhone());
	}

	/** A conversation with no name yet is named as ChattingActivity names it: the phone contact's name for its number, else the number. */
	private void nameIfNone(String jid, String phone) {
		String name = DatabaseHelper.queryContactItem(resolver, phone).getName();
		ContentValues v = new ContentValues();
		v.put("name", TextUtils.isEmpty(name) ? phone : name);
		resolver.update(CONTACTS, v, "jid=? AND (name IS NULL OR name='')", new String[] { jid });
	}

	public void updateContact(MessageContact contact) {
		ContentValues v = new ContentValues();
		v.put("name", contact.getName());
		v.put("user_phone_number", contact.getPhone());
		resolver.update(CONTACTS, v, "jid=?", new String[] { contact.getJid() });
	}

	public void setUnreadFlag(String jid, int count) {
		ContentValues v = new ContentValues();
		v.put("miss_numbers", count);
		resolver.update(CONTACTS, v, "jid=?", new String[] { jid });
		getUnreadCount();
	}

	public void resetUnreadCount(String jid) {
		setUnreadFlag(jid, 0);
	}

	public void markAsRead(String jid) {
		setUnreadFlag(jid, 0);
	}

	public void updateMessageStatus(String jid, int count) {
		setUnreadFlag(jid, count);
	}

	/** Unread messages over all conversations; also sets the two static counts. */
	public int getUnreadCount() {
		int contacts = 0, messages = 0;
		Cursor c = resolver.query(CONTACTS, new String[] { "miss_numbers" }, "miss_numbers>0", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				contacts++;
				messages += c.getInt(0);
			}
			c.close();
		}
		unreadContactCount = contacts;
		unreadMessageCount = messages;
		return messages;
	}

	public void refreshAll() {
		getUnreadCount();
		resolver.notifyChange(CONTACTS, null);
	}

	public void deleteMessagesByJid(String jid) {
		resolver.delete(MESSAGES, "contact_id=?", new String[] { jid });
		resolver.delete(CONTACTS, "jid=?", new String[] { jid });
		getUnreadCount();
	}

	public boolean hasReceipt(String jid, long messageId) {
		Cursor c = resolver.query(MESSAGES, new String[] { "_id" }, "contact_id=? AND chat_type=101 AND original_message_id=?",
				new String[] { jid, String.valueOf(messageId) }, null);
		try {
			return c != null && c.getCount() > 0;
		} finally {
			if (c != null) c.close();
		}
	}

	private Cursor row(String jid, long messageId) {
		return resolver.query(MESSAGES, PROJECTION, "contact_id=? AND message_id=?", new String[] { jid, String.valueOf(messageId) }, null);
	}

	private long value(String jid, long messageId, String column) {
		Cursor c = row(jid, messageId);
		try {
			return c != null && c.moveToFirst() ? c.getLong(c.getColumnIndex(column)) : -1;
		} finally {
			if (c != null) c.close();
		}
	}

	public int queryChatType(String jid, long messageId) {
		return (int) value(jid, messageId, "chat_type");
	}

	public long queryOriginalMessageId(String jid, long messageId) {
		return value(jid, messageId, "original_message_id");
	}

	public int queryChatStatus(String jid, long messageId) {
		return (int) value(jid, messageId, "chat_status");
	}

	public Message queryMessage(String jid, long messageId) {
		Message m = new Message();
		Cursor c = row(jid, messageId);
		if (c != null && c.moveToFirst()) {
			m.setChatType(c.getInt(c.getColumnIndex("chat_type")));
			m.setSummary(c.getString(c.getColumnIndex("pic_path")));
			m.setDetail(c.getString(c.getColumnIndex("voice_path")));
			m.setMessageId(messageId);
			m.setRemark(jid);
		}
		if (c != null) c.close();
		return m;
	}

	/** Phone number stored for a phone-message conversation. */
	public String queryReceiverNumber(String jid) {
		Cursor c = resolver.query(CONTACTS, new String[] { "user_phone_number" }, "jid=?", new String[] { jid }, null);
		try {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} finally {
			if (c != null) c.close();
		}
	}

	/** Marks a batch of incoming messages; stopQueue tells the message observers once at its end. */
	public void startQueue() {
		queued = true;
	}

	public void stopQueue() {
		if (queued) resolver.notifyChange(MESSAGES, null);
		queued = false;
	}
}
