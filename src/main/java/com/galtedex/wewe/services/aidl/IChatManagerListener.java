/*
 * Defines the single-method callback through which the chat manager reports a chat change to a
 * registered listener. The service side holds a Proxy for a listener in another process and calls
 * onChatChanged on it. The listener's Stub.onTransact then receives code 1, reads the chat binder
 * and the created flag, and calls the listener's own implementation.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface, in the form aidl generates; codes 1-1 in the order below. */
public abstract interface IChatManagerListener
  extends IInterface
{
  public abstract void onChatChanged(IChat chat, boolean created)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IChatManagerListener
  {
    public Stub()
    {
      // Registers the descriptor, so a listener in the service's own process is called directly
      // without marshalling.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IChatManagerListener");
    }

    public static IChatManagerListener asInterface(IBinder b)
    {
      if (b == null) {
        return null;
      }
      IInterface i = b.queryLocalInterface("com.galtedex.wewe.services.aidl.IChatManagerListener");
      if (i instanceof IChatManagerListener) {
        return (IChatManagerListener)i;
      }
      // A remote listener is wrapped in a new Proxy on each call, so identify listeners by
      // asBinder().
      return new Proxy(b);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString("com.galtedex.wewe.services.aidl.IChatManagerListener");
        return true;
      }
      // Only code 1 is handled; every other code goes to Binder's default handling.
      if (code < 1 || code > 1) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface("com.galtedex.wewe.services.aidl.IChatManagerListener");
      switch (code)
      {
      case 1:
        // Reads the chat binder before the flag. Java evaluates arguments left to right, so this
        // matches the order in which the Proxy wrote them.
        onChatChanged(IChat.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0);
        reply.writeNoException();
        return true;
      }
      return true;
    }

    static class Proxy
      implements IChatManagerListener
    {
      private IBinder remote;

      Proxy(IBinder b)
      {
        this.remote = b;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onChatChanged(IChat chat, boolean created)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChatManagerListener");
          d.writeStrongBinder(chat != null ? chat.asBinder() : null);
          // created is sent as 1 or 0 after the chat binder.
          d.writeInt(created ? 1 : 0);
          // Flags 0 make the callback synchronous. The caller waits until the listener's
          // onChatChanged returns and sees, through readException, any exception it reported.
          this.remote.transact(1, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

    }
  }
}
