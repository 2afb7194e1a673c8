/*
 * Holds one chat peer keyed by its bare JID, together with its current resource, display name,
 * status, nickname, availability value, resource list and roster groups. It can be built from a
 * JID string or rebuilt from a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. Equality and hashing use only the
 * bare JID, so contacts that differ in resource compare equal.
 */
package com.galtedex.wewe.services;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import myobfuscated.PresenceKeys;

import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * <p/>
 * 聊天联系人，可通过Parcel在进程间传递。
 * <p/>
 */
public class Contact implements Parcelable {

	/**
	 * Raw-typed Creator, so these methods return Object; both delegate to the typed helpers below,
	 * which use the private Parcel constructor.
	 */
	public static final Creator<Contact> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return readContact(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newContactArray(size);
		}

		public Contact readContact(Parcel source) {
			return new Contact(source);
		}

		public Contact[] newContactArray(final int size) {
			return new Contact[size];
		}

	};

	private int flags;

	/*
	 * 联系人的可用状态，由Presence计算得出。
	 */
	private int availabilityMode;

	/**
	 * 联系人的JID，联系人的唯一标识符。
	 */
	private final String jid;

	private String resource;

	/**
	 * 联系人的显示名字，默认情况下是联系人JID的短地址。
	 */
	private String displayName;

	/**
	 * 联系人当前的状态信息。
	 */
	private String status;

	/**
	 * 联系人在roster所在的组的集合。
	 */
	private final List<String> groups = new ArrayList<String>();

	private boolean pending = false;

	/* 联系人可能同时使用手机登陆或电脑登陆，这个集合记录了同时登陆账户的资源 */
	private List<String> resources;

	private int counter = 0;

	/**
	 * 联系人的昵称。
	 */
	private String nickname;

	/**
	 * Order: flags, availabilityMode, jid, resource, displayName, status, nickname, resources,
	 * groups; reading in any other order mixes up the values.
	 */
	private Contact(Parcel source) {
		flags = source.readInt();
		availabilityMode = source.readInt();
		jid = source.readString();
		resource = source.readString();
		displayName = source.readString();
		status = source.readString();
		nickname = source.readString();
		resources = new ArrayList<String>();
		source.readStringList(resources);
		source.readStringList(groups);
	}

	/**
	 * 根据完整的JID创建联系人，显示名字默认为JID的短地址，可用状态默认为100。
	 * 
	 * @param user
	 *            联系人的完整JID
	 */
	public Contact(String user) {
		// Example: "bob@host/phone" gives jid "bob@host" and resource "phone", and resources
		// starts as ["phone"]; with no resource part, resources starts empty.
		jid = StringUtils.parseBareAddress(user);
		displayName = jid;
		availabilityMode = 100;
		status = null;
		resources = new ArrayList<String>();
		resource = StringUtils.parseResource(user);
		if (!"".equals(resource)) {
			resources.add(resource);
		}
	}

	/**
	 * 可将该对象放入IPC通信的数据中。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the field, not the flags argument, so the value read back is whatever this
		// contact held.
		dest.writeInt(this.flags);
		dest.writeInt(availabilityMode);
		dest.writeString(jid);
		dest.writeString(resource);
		dest.writeString(displayName);
		dest.writeString(status);
		dest.writeString(nickname);
		dest.writeStringList(getResources());
		dest.writeStringList(getGroups());
	}

	/**
	 * 为联系人增加一个资源。如果该资源之前已有，将不做任何改变。
	 * 
	 * @param resource
	 *            资源名称
	 */
	public void addResource(String resource) {
		if (!resources.contains(resource)) {
			resources.add(resource);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 联系人在roster所在的组的集合。联系人可在一个或多个组中，这个方法返回联系人在roster中的组的名字的集合。
	 * 
	 * @return 联系人在roster中所在组的集合。
	 */
	public List<String> getGroups() {
		// Returns the internal list itself, so changes by the caller alter the contact.
		return this.groups;
	}

	/**
	 * 获取联系人的JID，联系人的jid是联系人JID的短地址，不包括资源，格式是"localpart@domainpart"。
	 * 
	 * @return 联系人的JID。
	 */
	public String getJid() {
		return this.jid;
	}

	/**
	 * 获取联系人登陆服务端所使用的资源集合，资源是JID中“/”字符后面的部分。
	 * 
	 * @return 联系人登陆服务端所使用的资源集合。
	 */
	public List<String> getResources() {
		return this.resources;
	}

	/**
	 * 刷新联系人所在的组。
	 * 
	 * @param groups
	 *            联系人在roster所在的组的集合。
	 */
	public void updateGroups(Collection<RosterGroup> groups) {
		// Replaces rather than merges: groups missing from the given collection are dropped.
		this.groups.clear();
		for (RosterGroup group : groups) {
			this.groups.add(group.getName());
		}
	}

	/**
	 * 设置联系人的昵称。
	 * 
	 * @param nickname
	 *            联系人的昵称
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * 设置联系人的显示名称。名称为空时使用JID的用户名部分，用户名也为空时使用JID的短地址。
	 * @param name
	 */
	public void setDisplayName(String name) {
		// Example: a null name with jid "bob@host" gives "bob"; if the local part is empty, the
		// full bare JID is used.
		if (name == null || "".equals(name)) {
			displayName = jid;
			// 取JID中“@”前面的用户名部分
			displayName = StringUtils.parseName(displayName);
			if (displayName == null || "".equals(displayName)) {
				displayName = jid;
			}
		} else {
			displayName = name;
		}

	}

	/**
	 * 根据Presence更新联系人的可用状态和状态信息。
	 * @param presence
	 *            联系人的Presence。
	 */
	public void updatePresence(Presence presence) {
		availabilityMode = PresenceKeys.getAvailability(presence);
		status = presence.getStatus();
	}

	/**
	 * 获取联系人的字符串表示形式。
	 * 
	 * @return 联系人的字符串表示形式。
	 */
	@Override
	public String toString() {
		// Example: "bob@host" with resources ["phone"] prints "bob@host/[[phone]]", since the list
		// adds its own brackets.
		return jid != null ? jid + "/[" + resources + "]" : super.toString();
	}

	/**
	 * 获取联系人的JID的全地址，即短地址加上资源。
	 * 
	 * @return 联系人的JID的全地址。
	 */
	public String getFullJid() {
		final StringBuilder builder = new StringBuilder(jid);
		// With no resource this is just the bare JID, e.g. "bob@host"; otherwise it is
		// "bob@host/phone".
		if (!"".equals(resource)) {
			builder.append('/').append(resource);
		}
		return builder.toString();
	}

	/**
	 * 判断指定的对象是否与当前联系人相同。
	 * 
	 * @param another
	 *            指定的对象。
	 * @return true表示指定的对象代表与该联系人相同，否则false。
	 */
	@Override
	public boolean equals(Object another) {
		if (!(another instanceof Contact)) {
			return false;
		}
		if (another == this) {
			return true;
		} else {
			// Only the bare JID is compared, matching hashCode, so resource, name and status are
			// ignored.
			return ((Contact) another).getJid().equals(getJid());
		}
	}

	/**
	 * 获取联系人的哈希码。该哈希码是联系人JID哈希码的复制。
	 * 
	 * @return 联系人的哈希码。
	 */
	@Override
	public int hashCode() {
		return jid.hashCode();
	}

}
