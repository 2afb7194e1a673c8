/*
 * Loads and saves XMPP vCards for the IVCard binder interface through one shared VCard object,
 * which is why both methods are synchronized.
 */
package com.galtedex.wewe.services;

import android.content.Context;

import com.galtedex.wewe.services.aidl.IVCard;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public class VCardAdapter extends IVCard.Stub {
	private XMPPConnection connection;
	private VCard vCard;

	public VCardAdapter(XMPPConnection connection, Context context) {
		this.connection = connection;
		vCard = new VCard();
	}

	@Override
	public synchronized ContactInfo getVCard(String mUserJid) {
		ContactInfo contactInfo = null;
		try {
			// Fills the shared vCard from the server. On XMPPException the method returns null
			// instead of a partial ContactInfo.
			vCard.load(connection, mUserJid);
			contactInfo = new ContactInfo(mUserJid);
			contactInfo.setNickname(vCard.getNickName());
			contactInfo.setNote(vCard.getField("NOTE"));
			contactInfo.setAvatar(vCard.getAvatar());
		} catch (XMPPException e) {
			contactInfo = null;
		}
		return contactInfo;
	}

	@Override
	public synchronized void sendVCard(ContactInfo contactInfo) {
		try {
			// Saves only when the contact's JID equals the card's recipient. Otherwise, or on
			// XMPPException, nothing is sent and no error surfaces.
			if (contactInfo.getJid().equals(vCard.getTo())) {
				vCard.setNickName(contactInfo.getNickname());
				vCard.setField("NOTE", contactInfo.getNote());
				vCard.setAvatar(contactInfo.getAvatar());
				vCard.save(connection);
			}
		} catch (XMPPException e) {
		}
	}
}
