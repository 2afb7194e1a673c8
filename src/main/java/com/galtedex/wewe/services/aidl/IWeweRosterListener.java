/*
 * Notifies a listener, possibly in another process, of contact-list changes and presence updates
 * over Binder. Stub.asInterface gives back the local implementation when it is registered in this
 * process. Otherwise it returns a Proxy that writes the interface token and arguments into a
 * Parcel and makes a blocking transact with codes 1 to 4. Stub.onTransact checks the token,
 * rebuilds the arguments and calls the implementation. The three entry methods pass a list of
 * strings, while presence changes send a PresenceAdapter behind a null flag.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;
import com.galtedex.wewe.services.PresenceAdapter;

/** Binder interface, in the form aidl generates; codes 1-4 in the order below. */
public abstract interface IWeweRosterListener
  extends IInterface
{
  public abstract void onEntriesAdded(List<String> jids)
    throws RemoteException;

  public abstract void onEntriesUpdated(List<String> jids)
    throws RemoteException;

  public abstract void onEntriesDeleted(List<String> jids)
    throws RemoteException;

  public abstract void onPresenceChanged(PresenceAdapter presence)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IWeweRosterListener
  {
    public Stub()
    {
      // Registration under the descriptor is what the queryLocalInterface lookup in asInterface
      // matches for same-process callers.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IWeweRosterListener");
    }

    public static IWeweRosterListener asInterface(IBinder b)
    {
      if (b == null) {
        return null;
      }
      IInterface i = b.queryLocalInterface("com.galtedex.wewe.services.aidl.IWeweRosterListener");
      if (i instanceof IWeweRosterListener) {
        return (IWeweRosterListener)i;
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
        reply.writeString("com.galtedex.wewe.services.aidl.IWeweRosterListener");
        return true;
      }
      if (code < 1 || code > 4) {
        return super.onTransact(code, data, reply, flags);
      }
      // A token mismatch stops the call here, before any list or presence data is read.
      data.enforceInterface("com.galtedex.wewe.services.aidl.IWeweRosterListener");
      switch (code)
      {
      case 1:
        // createStringArrayList builds a fresh ArrayList from the count and strings written by
        // writeStringList. A null list sent by Proxy comes back as null rather than empty.
        onEntriesAdded(data.createStringArrayList());
        reply.writeNoException();
        return true;
      case 2:
        onEntriesUpdated(data.createStringArrayList());
        reply.writeNoException();
        return true;
      case 3:
        onEntriesDeleted(data.createStringArrayList());
        reply.writeNoException();
        return true;
      case 4:
        // Reads the flag first. A 0 means the sender passed null and no PresenceAdapter bytes
        // follow; nonzero means CREATOR must read the object next.
        onPresenceChanged((data.readInt() != 0 ? PresenceAdapter.CREATOR.createFromParcel(data) : null));
        reply.writeNoException();
        return true;
      }
      return true;
    }

    static class Proxy
      implements IWeweRosterListener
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

      public void onEntriesAdded(List<String> jids)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweRosterListener");
          // Writes the list size followed by each string, or a null marker when jids is null.
          // Codes 1 to 3 share this layout.
          d.writeStringList(jids);
          this.remote.transact(1, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void onEntriesUpdated(List<String> jids)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweRosterListener");
          d.writeStringList(jids);
          this.remote.transact(2, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void onEntriesDeleted(List<String> jids)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweRosterListener");
          d.writeStringList(jids);
          this.remote.transact(3, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void onPresenceChanged(PresenceAdapter presence)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweRosterListener");
          // The leading 1 or 0 tells onTransact whether a PresenceAdapter follows; writeToParcel
          // is given flags 0.
          if (presence != null) { d.writeInt(1); presence.writeToParcel(d, 0); } else d.writeInt(0);
          this.remote.transact(4, d, r, 0);
          // Any exception the listener threw remotely and recorded in r resurfaces here.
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
