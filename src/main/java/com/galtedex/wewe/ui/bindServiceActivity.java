/*
 * Binds IMService from onStart to onStop and caches the service facade, its chat manager and the
 * underlying Smack connection in protected fields for subclasses. bindService answers
 * asynchronously, so the fields stay null until onServiceConnected runs and subclasses must
 * null-check them. onServiceDisconnected clears all three.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.XmppConnectionAdapter;
import com.galtedex.wewe.services.aidl.IChatManager;
import com.galtedex.wewe.services.aidl.IXmppConnection;
import com.galtedex.wewe.services.aidl.IXmppFacade;

import org.jivesoftware.smack.XMPPConnection;

/** Base of the chat screens: binds IMService while started and hands out its chat manager and connection. */
public class bindServiceActivity extends Activity {
	protected IXmppFacade serviceBinder;
	protected IChatManager chatManager;
	protected XMPPConnection connection;
	/**
	 * Records whether bindService succeeded, so onStop only unbinds a binding that was made;
	 * unbinding one that never existed throws IllegalArgumentException.
	 */
	private boolean bound;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			serviceBinder = IXmppFacade.Stub.asInterface(binder);
			// asInterface returns null for a null binder, and then chatManager and connection keep
			// their previous values.
			if (serviceBinder == null) {
				return;
			}
			try {
				chatManager = serviceBinder.getChatManager();
				IXmppConnection c = serviceBinder.getConnection();
				// An AIDL proxy from another process is not an XmppConnectionAdapter, so in that
				// case connection stays null.
				if (c instanceof XmppConnectionAdapter) connection = ((XmppConnectionAdapter) c).getConnection();
			} catch (RemoteException e) {
				// A failed remote call leaves chatManager or connection unset.
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBinder = null;
			chatManager = null;
			connection = null;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bound = bindService(new Intent(this, IMService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (bound) unbindService(serviceConnection);
		bound = false;
	}
}
