/*
 * Serves a Smack Roster to remote callers through the IRoster binder interface. It turns roster
 * entries into Contact objects and forwards roster events to registered IWeweRosterListener
 * callbacks. The constructor hooks a RosterListener whose four callbacks feed notifyListeners with
 * a code for the kind of event. toContact combines an entry with its presence, its groups, the
 * resources of every presence that is not unavailable, and a nickname. Most write operations call
 * Roster directly and only print an XMPPException.
 */
package com.galtedex.wewe.services;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.galtedex.wewe.services.aidl.IRoster;
import com.galtedex.wewe.services.aidl.IWeweRosterListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import myobfuscated.PresenceKeys;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class RosterAdapter extends IRoster.Stub
{
	private Roster roster;
	/**
	 * RemoteCallbackList holds binder callbacks and drops each one whose hosting process dies.
	 */
	private RemoteCallbackList<IWeweRosterListener> listeners;
	/**
	 * Keyed by a PresenceKeys code and used only by toContact to fill in a blank presence status.
	 */
	private Map<Integer, String> statusTexts;
	private Map<String, String> nicknames;

	public RosterAdapter(Roster roster) {
		this.roster = roster;
		listeners = new RemoteCallbackList<IWeweRosterListener>();
		statusTexts = new HashMap<Integer, String>();
		nicknames = new HashMap<String, String>();
		roster.addRosterListener(new RosterListener() {
			// Addresses are copied into an ArrayList because the listener callbacks take a List.
			public void entriesAdded(Collection<String> addresses) { notifyListeners(0, new ArrayList<String>(addresses), null); }
			public void entriesUpdated(Collection<String> addresses) { notifyListeners(1, new ArrayList<String>(addresses), null); }
			public void entriesDeleted(Collection<String> addresses) { notifyListeners(2, new ArrayList<String>(addresses), null); }
			public void presenceChanged(Presence presence) { notifyListeners(3, null, new PresenceAdapter(presence)); }
		});
	}

	/** Tells every registered IWeweRosterListener: 0 added, 1 updated, 2 deleted, 3 presence. */
	private synchronized void notifyListeners(int what, List<String> jids, PresenceAdapter presence) {
		// beginBroadcast returns the callback count and must be paired with finishBroadcast. The
		// method is synchronized because a RemoteCallbackList allows only one broadcast at a time.
		for (int i = listeners.beginBroadcast() - 1; i >= 0; i--) {
			IWeweRosterListener l = listeners.getBroadcastItem(i);
			// A RemoteException from a dead listener is swallowed so the remaining listeners are
			// still notified.
			try {
				if (what == 0) l.onEntriesAdded(jids);
				else if (what == 1) l.onEntriesUpdated(jids);
				else if (what == 2) l.onEntriesDeleted(jids);
				else l.onPresenceChanged(presence);
			} catch (RemoteException e) {
			}
		}
		listeners.finishBroadcast();
	}

	@Override
	public void addListener(IWeweRosterListener listener) {
		if (listener != null)
		{
			listeners.register(listener);
		}
	}

	@Override
	public Contact findContact(String jid, String name, String[] groups) {
		roster.getEntry(jid);
		try {
			roster.createEntry(jid, name, groups);
			RosterEntry entry = roster.getEntry(jid);
			if (entry != null)
			{
				return toContact(entry);
			}
		} catch (XMPPException e) {
			return null;
		}
		
		return null;
	}

	@Override
	public void addContact(Contact aContact) {
		try {
			// Only the jid and groups are sent; the contact's name is passed as null.
			roster.createEntry(aContact.getJid(), null, aContact.getGroups().toArray(new String[0]));
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeContact(String aContactName) {
		try {
			RosterEntry entry = roster.getEntry(aContactName);
			// A name with no roster entry is ignored.
			if (entry != null) roster.removeEntry(entry);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Contact getContact(String aUser) {
		// Returns null for a user who is not in the roster.
		if(roster.contains(aUser)) {
            return toContact(roster.getEntry(aUser));
        } else {
        	return null;
        }
	}

	@Override
	public List<Contact> getContacts() {
		Collection<RosterEntry> entries = roster.getEntries();
		List<Contact> contacts = new ArrayList<Contact>(entries.size());
		for(RosterEntry entry:entries) {
            Contact contact = toContact(entry);
            contacts.add(contact);
        }
        return contacts;
	}

	@Override
	public List<String> getGroupNames() {
		Collection<RosterGroup> groups = roster.getGroups();
		List<String> groupNames = new ArrayList<String>(groups.size());
		for(RosterGroup group:groups) {
            groupNames.add(group.getName());
        }
		return groupNames;
	}

	@Override
	public void removeListener(IWeweRosterListener listener) {
		if (listener != null)
		{
			listeners.unregister(listener);
		}
	}

	@Override
	public void subscribeContact(String aUser, String aName) {
		try {
			// Creates the entry with no groups by passing null for the group array.
			roster.createEntry(aUser, aName, null);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	@Override
	public PresenceAdapter getPresence(String aUser) {
		return new PresenceAdapter(roster.getPresence(aUser));
	}

	@Override
	public void renameContact(String jid, String newName) {
		// The jid must already be in the roster, since getEntry's result is used without a check.
		roster.getEntry(jid).setName(newName);
	}

	@Override
	public void moveContactToGroup(String group, String user) {
		// Removes the user from every current group and then adds it to the named group, creating
		// that group when it does not exist.
		Collection<RosterGroup> groups = roster.getEntry(user).getGroups();
		RosterGroup rg = roster.getGroup(group);
		try {
			for(RosterGroup g:groups){
				g.removeEntry(roster.getEntry(user));
			}
			(rg != null ? rg : roster.createGroup(group)).addEntry(roster.getEntry(user));
		} catch (XMPPException e) {	
			e.printStackTrace();
		}
	}

	private Contact toContact(RosterEntry entry) {
        String contactJid = entry.getUser();
        Contact contact = new Contact(contactJid);
        Presence presence = roster.getPresence(contactJid);
        // A null or empty status is filled from statusTexts, keyed by the presence's PresenceKeys
        // code.
        if(presence.getStatus() == null || "".equals(presence.getStatus())) {
            presence.setStatus(statusTexts.get(PresenceKeys.forPresence(presence)));
        }
        contact.updatePresence(presence);
        // A NullPointerException from the group update is ignored so the contact is still
        // returned.
        try {
			contact.updateGroups(entry.getGroups());
		} catch (NullPointerException e) {
		}
        
        Iterator<Presence> presences = roster.getPresences(contactJid);
        while(presences.hasNext()) {
            Presence p = presences.next();
            // Only resources whose presence is not unavailable are added, which leaves offline
            // resources out.
            if (!p.getType().equals(Presence.Type.unavailable)) {
                contact.addResource(StringUtils.parseResource(p.getFrom()));
            }
        }
        contact.setDisplayName(entry.getName());
        contact.setNickname(nicknames.get(contactJid));
        
        return contact;
    }
}
