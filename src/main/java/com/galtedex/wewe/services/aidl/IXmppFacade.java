/*
 * Defines a remote interface of nine operations and the Binder plumbing that carries them between
 * processes. The operations are setting and sending presence, connecting (async or sync),
 * disconnecting, and fetching the connection, chat manager, IJingle and roster objects. A service
 * extends Stub and implements the methods, and a client calls Stub.asInterface on the IBinder it
 * was given. Across processes, each Proxy method writes the interface token and its arguments into
 * a Parcel and sends them under a fixed transaction code. Stub.onTransact reads them back in the
 * same order and calls the real method, so codes, argument order and reply layout must match on
 * both sides.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.galtedex.wewe.services.PresenceAdapter;

/** Binder interface, in the form aidl generates; codes 1-9 in the order below. */
public abstract interface IXmppFacade
  extends IInterface
{
  public abstract void setPresence(int mode, String status)
    throws RemoteException;

  public abstract void connectAsync()
    throws RemoteException;

  public abstract void connectSync()
    throws RemoteException;

  public abstract IXmppConnection getConnection()
    throws RemoteException;

  public abstract void disconnect()
    throws RemoteException;

  public abstract IChatManager getChatManager()
    throws RemoteException;

  public abstract IJingle getJingle()
    throws RemoteException;

  public abstract IRoster getRoster()
    throws RemoteException;

  public abstract void sendPresence(PresenceAdapter presence)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IXmppFacade
  {
    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface in asInterface
      // finds it when the caller and the service share a process.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IXmppFacade");
    }

    /**
     * Turns a raw IBinder into an IXmppFacade. Null gives null, and a binder from the same process
     * gives the Stub itself, so calls are plain Java calls. Any other binder is wrapped in a Proxy
     * that marshals each call.
     */
    public static IXmppFacade asInterface(IBinder b)
    {
      if (b == null) {
        return null;
      }
      IInterface i = b.queryLocalInterface("com.galtedex.wewe.services.aidl.IXmppFacade");
      if (i instanceof IXmppFacade) {
        return (IXmppFacade)i;
      }
      return new Proxy(b);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Runs on the service side for each incoming call and returns true when the code was handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // The framework's descriptor query is answered with the interface name before any token
      // check.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString("com.galtedex.wewe.services.aidl.IXmppFacade");
        return true;
      }
      // Unknown codes go to Binder's own handling, which runs none of the methods here.
      if (code < 1 || code > 9) {
        return super.onTransact(code, data, reply, flags);
      }
      // Checks that the caller first wrote this interface's token, as every Proxy method does; a
      // mismatch throws instead of reading the arguments.
      data.enforceInterface("com.galtedex.wewe.services.aidl.IXmppFacade");
      switch (code)
      {
      case 1:
        // Arguments are read in the order Proxy.setPresence writes them: the int mode first, then
        // the status string.
        setPresence(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case 2:
        connectAsync();
        reply.writeNoException();
        return true;
      case 3:
        connectSync();
        reply.writeNoException();
        return true;
      case 4: {
        IXmppConnection r = getConnection();
        // The no-exception status goes before the result because the Proxy reads it with
        // readException before it reads the binder.
        reply.writeNoException();
        // A null result is sent as a null binder, and the Proxy's asInterface(null) then hands
        // null back to the caller.
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 5:
        disconnect();
        reply.writeNoException();
        return true;
      case 6: {
        IChatManager r = getChatManager();
        reply.writeNoException();
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 7: {
        IJingle r = getJingle();
        reply.writeNoException();
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 8: {
        IRoster r = getRoster();
        reply.writeNoException();
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 9:
        // An int flag comes first. Nonzero means a PresenceAdapter follows and is rebuilt through
        // its CREATOR; zero means the caller passed null.
        sendPresence((data.readInt() != 0 ? PresenceAdapter.CREATOR.createFromParcel(data) : null));
        reply.writeNoException();
        return true;
      }
      return true;
    }

    /**
     * Client-side implementation that turns each method into a Binder transaction on the remote
     * binder.
     */
    static class Proxy
      implements IXmppFacade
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

      public void setPresence(int mode, String status)
        throws RemoteException
      {
        // Each call borrows a request Parcel and a reply Parcel from the pool. The finally block
        // recycles both even when transact or readException throws.
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppFacade");
          d.writeInt(mode);
          d.writeString(status);
          // Flags 0 makes this a two-way call, so the thread waits until the service has run
          // setPresence and filled the reply.
          this.remote.transact(1, d, r, 0);
          // Rethrows here any exception the service wrote into the reply; otherwise it returns
          // normally.
          r.readException();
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
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppFacade");
          this.remote.transact(2, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void connectSync()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppFacade");
          this.remote.transact(3, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public IXmppConnection getConnection()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppFacade");
          this.remote.transact(4, d, r, 0);
          r.readException();
          // The binder is read before finally recycles the reply; asInterface then wraps it or
          // returns the local object.
          return IXmppConnection.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void disconnect()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppFacade");
          this.remote.transact(5, d, r, 0);
          r.readException();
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
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppFacade");
          this.remote.transact(6, d, r, 0);
          r.readException();
          return IChatManager.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public IJingle getJingle()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppFacade");
          this.remote.transact(7, d, r, 0);
          r.readException();
          return IJingle.Stub.asInterface(r.readStrongBinder());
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
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppFacade");
          this.remote.transact(8, d, r, 0);
          r.readException();
          return IRoster.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void sendPresence(PresenceAdapter presence)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IXmppFacade");
          // Mirrors case 9 of onTransact: writes 1 followed by the presence's own fields, or just
          // 0 for null.
          if (presence != null) { d.writeInt(1); presence.writeToParcel(d, 0); } else d.writeInt(0);
          this.remote.transact(9, d, r, 0);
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
