/*
 * Exposes the XMPP service to bound clients as a thin layer that forwards each call to the current
 * connection adapter or Jingle service. Both targets can be swapped later with set, so clients
 * keep one binder across the change. Most calls are pure delegation, while sendPresence builds its
 * own presence packet.
 */
package com.galtedex.wewe.services;

import android.os.RemoteException;

import com.galtedex.wewe.jingle.JingleService;
import com.galtedex.wewe.services.aidl.IChatManager;
import com.galtedex.wewe.services.aidl.IJingle;
import com.galtedex.wewe.services.aidl.IRoster;
import com.galtedex.wewe.services.aidl.IXmppConnection;
import com.galtedex.wewe.services.aidl.IXmppFacade;

import myobfuscated.PresenceTypeMapper;

import org.jivesoftware.smack.packet.Presence;

public class XmppFacade extends IXmppFacade.Stub
{
    /**
     * Not final, because set replaces both targets after construction.
     */
    private XmppConnectionAdapter connectionAdapter;
    private JingleService jingleService;
    
    public XmppFacade(final XmppConnectionAdapter xmppConnectionAdapter, final JingleService jingleService) {
        this.connectionAdapter = xmppConnectionAdapter;
        this.jingleService = jingleService;
    }

    /** The binder clients hold stays this one; a reconnect hands it the new connection. */
    public void set(final XmppConnectionAdapter xmppConnectionAdapter, final JingleService jingleService) {
        this.connectionAdapter = xmppConnectionAdapter;
        this.jingleService = jingleService;
    }
    
    @Override
    public void setPresence(final int presenceMode, final String s) {
        this.connectionAdapter.setPresence(presenceMode, s);
    }
    
    @Override
    public void connectAsync() {
        this.connectionAdapter.connectAsync();
    }
    
    /**
     * The boolean result of connectSync is discarded, so callers cannot tell whether login
     * succeeded.
     */
    @Override
    public void connectSync() throws RemoteException {
        this.connectionAdapter.connectSync();
    }
    
    @Override
    public IXmppConnection getConnection() {
        return this.connectionAdapter;
    }
    
    @Override
    public void disconnect() {
        this.connectionAdapter.disconnect();
    }
    
    @Override
    public IChatManager getChatManager() {
        return this.connectionAdapter.getChatManager();
    }
    
    @Override
    public IJingle getJingle() {
        return this.jingleService;
    }
    
    @Override
    public IRoster getRoster() {
        return this.connectionAdapter.getRoster();
    }
    
    @Override
    public void sendPresence(final PresenceAdapter presenceAdapter) {
        // Only the mapped type and recipient are copied, and the packet goes straight onto the raw
        // connection. This skips the status text, priority clamping and notification that
        // setPresence applies.
        final Presence presence = new Presence(PresenceTypeMapper.toPresenceType(presenceAdapter.getType()));
        presence.setTo(presenceAdapter.getTo());
        this.connectionAdapter.getConnection().sendPacket(presence);
    }
}
