/*
 * Delivers chat events over Binder to a listener that may live in another process.
 * Stub.asInterface returns the local object when one is registered in this process, and otherwise
 * wraps the binder in a Proxy. Each Proxy method writes the interface token and its arguments into
 * a Parcel, makes a blocking transact with the method's code, and rethrows any exception the
 * remote side recorded. Stub.onTransact checks the token, reads the same fields in the same order
 * and calls the implementation.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.galtedex.wewe.services.Message;

/** Binder interface, in the form aidl generates; codes 1-2 in the order below. */
public abstract interface IMessageListener
  extends IInterface
{
  public abstract void onMessageReceived(IChat chat, Message message)
    throws RemoteException;

  public abstract void onChatOpened(IChat chat)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IMessageListener
  {
    public Stub()
    {
      // Registering this object under the descriptor is what lets queryLocalInterface in
      // asInterface find it when caller and listener share a process.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IMessageListener");
    }

    public static IMessageListener asInterface(IBinder b)
    {
      if (b == null) {
        return null;
      }
      IInterface i = b.queryLocalInterface("com.galtedex.wewe.services.aidl.IMessageListener");
      // When the listener is in this process, the cast object is used directly and no Parcel is
      // built for its calls.
      if (i instanceof IMessageListener) {
        return (IMessageListener)i;
      }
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
        reply.writeString("com.galtedex.wewe.services.aidl.IMessageListener");
        return true;
      }
      if (code < 1 || code > 2) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface("com.galtedex.wewe.services.aidl.IMessageListener");
      switch (code)
      {
      case 1:
        // The int before the Message is a presence flag written by Proxy. A 0 means null and no
        // Message bytes follow, so this read must come before createFromParcel.
        onMessageReceived(IChat.Stub.asInterface(data.readStrongBinder()), (data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null));
        reply.writeNoException();
        return true;
      case 2:
        // The chat crosses as a binder and is rewrapped by IChat.Stub.asInterface, so a null chat
        // sent by Proxy arrives here as null.
        onChatOpened(IChat.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      return true;
    }

    static class Proxy
      implements IMessageListener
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

      public void onMessageReceived(IChat chat, Message message)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IMessageListener");
          d.writeStrongBinder(chat != null ? chat.asBinder() : null);
          // Writes 1 followed by the Message, or only 0 for null, matching the flag check in
          // onTransact.
          if (message != null) { d.writeInt(1); message.writeToParcel(d, 0); } else d.writeInt(0);
          this.remote.transact(1, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void onChatOpened(IChat chat)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IMessageListener");
          d.writeStrongBinder(chat != null ? chat.asBinder() : null);
          this.remote.transact(2, d, r, 0);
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
