/*
 * Exposes a connection service over Binder to clients in other processes: connecting, logging in,
 * presence, disconnecting, and access to chat, user search, vCard and roster objects.
 * Stub.asInterface returns the local implementation when it shares the process. Otherwise it
 * returns a Proxy that turns each call into a blocking transact with codes 1 to 16, in declaration
 * order. Stub.onTransact checks the token, reads arguments, runs the implementation, then writes a
 * no-exception header and the result, which Proxy reads back in that order. Sub-objects and
 * listeners cross as binders and are rewrapped by their own Stub.asInterface on arrival.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface, in the form aidl generates; codes 1-16 in the order below. */
public abstract interface IXmppConnection
  extends IInterface
{
  public abstract boolean connect()
    throws RemoteException;

  public abstract boolean login()
    throws RemoteException;

  public abstract void connectAsync()
    throws RemoteException;

  public abstract boolean connectSync()
    throws RemoteException;

  public abstract void setPresence(int mode, String status, int priority)
    throws RemoteException;

  public abstract void setPresence(int mode, String status)
    throws RemoteException;

  public abstract boolean disconnect()
    throws RemoteException;

  public abstract IChatManager getChatManager()
    throws RemoteException;

  public abstract boolean isAuthenticated()
    throws RemoteException;

  public abstract String getErrorMessage()
    throws RemoteException;

  public abstract IUserSearch getUserSearch()
    throws RemoteException;

  public abstract IVCard getVCard()
    throws RemoteException;

  public abstract String getVersion()
    throws RemoteException;

  public abstract void setSessionToken(String token)
    throws RemoteException;

  public abstract IRoster getRoster()
    throws RemoteException;

  public abstract void addMessageListener(IMessageListener listener)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IXmppConnection
  {
    public Stub()
    {
      // Registers this object under the descriptor so the local lookup in asInterface can return
      // it directly to callers in the same process.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IXmppConnection");
    }

    public static IXmppConnection asInterface(IBinder b)
    {
      if (b == null) {
        return null;
      }
      // A non-null hit means the service lives in this process, and calls then go straight to it
      // with no Parcel.
      IInterface i = b.queryLocalInterface("com.galtedex.wewe.services.aidl.IXmppConnection");
      if (i instanceof IXmppConnection) {
        return (IXmppConnection)i;
      }
      // Otherwise every call is marshalled through a new Proxy; each asInterface call on a remote
      // binder creates another one.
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
        reply.writeString("com.galtedex.wewe.services.aidl.IXmppConnection");
        return true;
      }
      // Codes outside 1 to 16 fall to Binder's default handling. Inside the range, Proxy and
      // onTransact must agree on each number; codes 5 and 6 both reach setPresence and are told
      // apart only by code.
      if (code < 1 || code > 16) {
        return super.onTransact(code, data, reply, flags);
      }
      // enforceInterface throws if the caller's token names another interface, so no argument is
      // read from a mismatched Parcel.
      data.enforceInterface("com.galtedex.wewe.services.aidl.IXmppConnection");
      switch (code)
      {
      case 1: {
        // Result-returning cases call the method first, so if it throws, writeNoException is never
        // reached. The result is written after the header, which is the order Proxy reads them.
        boolean r = connect();
        reply.writeNoException();
        // Booleans go back as 1 or 0, and Proxy turns any nonzero int into true.
        reply.writeInt(r ? 1 : 0);
        return true;
      }
      case 2: {
        boolean r = login();
        reply.writeNoException();
        reply.writeInt(r ? 1 : 0);
        return true;
      }
      case 3:
        connectAsync();
        reply.writeNoException();
        return true;
      case 4: {
        boolean r = connectSync();
        reply.writeNoException();
        reply.writeInt(r ? 1 : 0);
        return true;
      }
      case 5:
        // Arguments are read in write order: mode, status, then priority. Code 6 reads the same
        // first two and no priority.
        setPresence(data.readInt(), data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      case 6:
        setPresence(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case 7: {
        boolean r = disconnect();
        reply.writeNoException();
        reply.writeInt(r ? 1 : 0);
        return true;
      }
      case 8: {
        IChatManager r = getChatManager();
        reply.writeNoException();
        // A null sub-object travels as a null binder, and asInterface on the Proxy side maps that
        // back to null.
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 9: {
        boolean r = isAuthenticated();
        reply.writeNoException();
        reply.writeInt(r ? 1 : 0);
        return true;
      }
      case 10: {
        String r = getErrorMessage();
        reply.writeNoException();
        // writeString accepts null, so a missing error message reaches the caller as null.
        reply.writeString(r);
        return true;
      }
      case 11: {
        IUserSearch r = getUserSearch();
        reply.writeNoException();
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 12: {
        IVCard r = getVCard();
        reply.writeNoException();
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 13: {
        String r = getVersion();
        reply.writeNoException();
        reply.writeString(r);
        return true;
      }
      case 14:
        // The session token is read as a single string; a null token sent by Proxy arrives as
        // null.
        setSessionToken(data.readString());
        reply.writeNoException();
        return true;
      case 15: {
        IRoster r = getRoster();
        reply.writeNoException();
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 16:
        // The listener's binder is wrapped with IMessageListener.Stub.asInterface. The
        // implementation gets either the caller's own object, when local, or a Proxy whose calls
        // run in the caller's process.
        addMessageListener(IMessageListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      return true;
    }

    static class Proxy
      implements IXmppConnection
    {
      /**
       * The binder all calls are forwarded to; asBinder returns it so the connection can be passed
       * on in another Parcel.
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

      public boolean connect()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          // Flag 0 makes this a two-way call: the thread blocks until the remote onTransact has
          // written r.
          this.remote.transact(1, d, r, 0);
          // Rethrows an exception recorded by the remote side. It must come before readInt, since
          // the header precedes the result.
          r.readException();
          // Any nonzero int counts as true; the Stub side writes only 1 or 0.
          return r.readInt() != 0;
        }
        finally
        {
          // Recycling in finally returns both Parcels to the pool even when transact or
          // readException throws.
          r.recycle();
          d.recycle();
        }
      }

      public boolean login()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(2, d, r, 0);
          r.readException();
          return r.readInt() != 0;
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void connectAsync()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(3, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public boolean connectSync()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(4, d, r, 0);
          r.readException();
          return r.readInt() != 0;
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void setPresence(int mode, String status, int priority)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          d.writeInt(mode);
          // status may be null; writeString records that, and readString in onTransact hands back
          // null.
          d.writeString(status);
          // priority is written after status, the position from which the three-argument branch of
          // onTransact reads it.
          d.writeInt(priority);
          this.remote.transact(5, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void setPresence(int mode, String status)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          d.writeInt(mode);
          d.writeString(status);
          this.remote.transact(6, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public boolean disconnect()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(7, d, r, 0);
          r.readException();
          return r.readInt() != 0;
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public IChatManager getChatManager()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(8, d, r, 0);
          r.readException();
          // The returned binder is wrapped by IChatManager's own Stub.asInterface, giving a local
          // object or a further Proxy. A null binder yields null.
          return IChatManager.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public boolean isAuthenticated()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(9, d, r, 0);
          r.readException();
          return r.readInt() != 0;
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public String getErrorMessage()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(10, d, r, 0);
          r.readException();
          return r.readString();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public IUserSearch getUserSearch()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(11, d, r, 0);
          r.readException();
          return IUserSearch.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public IVCard getVCard()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(12, d, r, 0);
          r.readException();
          return IVCard.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public String getVersion()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(13, d, r, 0);
          r.readException();
          // getVersion and getErrorMessage share this shape: header first, then a string that may
          // be null.
          return r.readString();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void setSessionToken(String token)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          d.writeString(token);
          this.remote.transact(14, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public IRoster getRoster()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          this.remote.transact(15, d, r, 0);
          r.readException();
          // The roster binder is rewrapped by IRoster.Stub.asInterface, so methods on the result
          // are further Binder calls unless the roster is local.
          return IRoster.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void addMessageListener(IMessageListener listener)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppConnection");
          // Passing the listener's binder lets the service call back into this process through it;
          // a null listener is sent as a null binder.
          d.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(16, d, r, 0);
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
