/*
 * Carries call and media events over Binder to a listener that may sit in another process.
 * Stub.asInterface returns the local implementation when one is registered in this process, and
 * otherwise a Proxy around the binder. Each Proxy method writes the interface token and its
 * arguments into a Parcel, makes a blocking transact with the method's code (1 to 8), and rethrows
 * any exception the far side recorded. Stub.onTransact verifies the token, reads the arguments
 * back in the same order and dispatches to the implementation. Booleans travel as ints, 1 for true
 * and 0 for false, and are read back as nonzero checks.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface, in the form aidl generates; codes 1-8 in the order below. */
public abstract interface IWeweJingleListener
  extends IInterface
{
  public abstract void onMediaState(boolean isLocal, boolean connected, long time)
    throws RemoteException;

  public abstract void onStreamStateChanged(int stream, boolean added)
    throws RemoteException;

  public abstract void onTrackToggled(int stream, boolean added)
    throws RemoteException;

  public abstract void onCallRinging(String sessionId)
    throws RemoteException;

  public abstract void onCallFailed(String sessionId)
    throws RemoteException;

  public abstract void onCallInitiated(String sessionId)
    throws RemoteException;

  public abstract void onCallAccepted(String sessionId)
    throws RemoteException;

  public abstract void onCallTerminated(String sessionId)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IWeweJingleListener
  {
    public Stub()
    {
      // Attaching under the descriptor lets a same-process caller get this object back from
      // queryLocalInterface instead of a Proxy.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IWeweJingleListener");
    }

    public static IWeweJingleListener asInterface(IBinder b)
    {
      if (b == null) {
        return null;
      }
      IInterface i = b.queryLocalInterface("com.galtedex.wewe.services.aidl.IWeweJingleListener");
      if (i instanceof IWeweJingleListener) {
        return (IWeweJingleListener)i;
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
      // INTERFACE_TRANSACTION asks the binder for its descriptor. It is answered before the range
      // check because its code lies outside 1 to 8.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString("com.galtedex.wewe.services.aidl.IWeweJingleListener");
        return true;
      }
      if (code < 1 || code > 8) {
        return super.onTransact(code, data, reply, flags);
      }
      // Rejects a Parcel whose leading token names another interface, before any argument is read.
      data.enforceInterface("com.galtedex.wewe.services.aidl.IWeweJingleListener");
      switch (code)
      {
      case 1:
        // Java evaluates these arguments left to right, so the two flags and the long are taken in
        // the order Proxy.onMediaState writes them. For example, isLocal=true, connected=false,
        // time=5 arrives as int 1, int 0, then long 5.
        onMediaState(data.readInt() != 0, data.readInt() != 0, data.readLong());
        reply.writeNoException();
        return true;
      case 2:
        // The stream comes first and the flag second, matching the writes in onStreamStateChanged.
        // Codes 2 and 3 share this layout but reach different callbacks.
        onStreamStateChanged(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 3:
        onTrackToggled(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 4:
        // readString can yield null, since writeString accepts a null sessionId on the sending
        // side.
        onCallRinging(data.readString());
        reply.writeNoException();
        return true;
      case 5:
        onCallFailed(data.readString());
        reply.writeNoException();
        return true;
      case 6:
        onCallInitiated(data.readString());
        reply.writeNoException();
        return true;
      case 7:
        onCallAccepted(data.readString());
        reply.writeNoException();
        return true;
      case 8:
        onCallTerminated(data.readString());
        reply.writeNoException();
        return true;
      }
      return true;
    }

    static class Proxy
      implements IWeweJingleListener
    {
      /**
       * The binder that every call from this Proxy is forwarded to; asBinder returns it so the
       * listener can be passed on in another Parcel.
       */
      private IBinder remote;

      Proxy(IBinder b)
      {
        this.remote = b;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onMediaState(boolean isLocal, boolean connected, long time)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweJingleListener");
          d.writeInt(isLocal ? 1 : 0);
          d.writeInt(connected ? 1 : 0);
          d.writeLong(time);
          // Flag 0 makes this a two-way call: the thread waits until the remote onTransact has run
          // and filled r.
          this.remote.transact(1, d, r, 0);
          // Rethrows an exception recorded by the remote side; a reply that starts with
          // writeNoException passes through.
          r.readException();
        }
        finally
        {
          // Both Parcels go back to the pool in finally, so they are released even when transact
          // or readException throws.
          r.recycle();
          d.recycle();
        }
      }

      public void onStreamStateChanged(int stream, boolean added)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweJingleListener");
          d.writeInt(stream);
          d.writeInt(added ? 1 : 0);
          this.remote.transact(2, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void onTrackToggled(int stream, boolean added)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweJingleListener");
          d.writeInt(stream);
          d.writeInt(added ? 1 : 0);
          this.remote.transact(3, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void onCallRinging(String sessionId)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweJingleListener");
          d.writeString(sessionId);
          this.remote.transact(4, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void onCallFailed(String sessionId)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweJingleListener");
          d.writeString(sessionId);
          this.remote.transact(5, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void onCallInitiated(String sessionId)
        throws RemoteException
      {
        // Codes 6 to 8 carry only a session id, so they share the call helper. It writes the same
        // layout that onCallRinging and onCallFailed write inline.
        call(6, sessionId);
      }

      public void onCallAccepted(String sessionId)
        throws RemoteException
      {
        call(7, sessionId);
      }

      public void onCallTerminated(String sessionId)
        throws RemoteException
      {
        call(8, sessionId);
      }

      /**
       * Sends one sessionId under the given code. The code must be one of 4 to 8, the codes whose
       * onTransact branch reads a single String.
       */
      private void call(int code, String sessionId)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IWeweJingleListener");
          d.writeString(sessionId);
          this.remote.transact(code, d, r, 0);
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
