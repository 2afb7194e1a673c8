/*
 * Defines the binder interface for controlling audio and video calls. It covers registering
 * listeners; placing, accepting, rejecting and ending calls; switching video or voice-only; and
 * setting modes and stream mutes. A client gets an IJingle from Stub.asInterface; across processes
 * the Proxy sends each method as transact codes 1 to 12. Stub.onTransact reads the arguments in
 * the same order and calls the service's implementation. Only requestVideo and requestVoiceOnly
 * return a value; every other call returns once the service method has finished.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface, in the form aidl generates; codes 1-12 in the order below. */
public abstract interface IJingle
  extends IInterface
{
  public abstract void addListener(IWeweJingleListener listener)
    throws RemoteException;

  public abstract void removeListener(IWeweJingleListener listener)
    throws RemoteException;

  public abstract void placeCall(String sessionId, String peer, boolean video)
    throws RemoteException;

  public abstract void acceptCall(boolean video)
    throws RemoteException;

  public abstract void rejectCall()
    throws RemoteException;

  public abstract void rejectOnlyWifi()
    throws RemoteException;

  public abstract void hangUp()
    throws RemoteException;

  public abstract boolean requestVideo(boolean video)
    throws RemoteException;

  public abstract boolean requestVoiceOnly(boolean voiceOnly)
    throws RemoteException;

  public abstract void setModeEnabled(int mode, boolean enabled)
    throws RemoteException;

  public abstract void setStreamMuted(int stream, boolean muted)
    throws RemoteException;

  public abstract void setMode(int mode)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IJingle
  {
    public Stub()
    {
      // Ties this object to the descriptor, so a same-process caller gets it back from asInterface
      // and calls it directly.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IJingle");
    }

    public static IJingle asInterface(IBinder b)
    {
      if (b == null) {
        return null;
      }
      // When the local Stub is found, it is returned as is, and its methods run on the caller's
      // thread with no Parcel involved.
      IInterface i = b.queryLocalInterface("com.galtedex.wewe.services.aidl.IJingle");
      if (i instanceof IJingle) {
        return (IJingle)i;
      }
      // Otherwise a new Proxy wraps the remote binder; compare two results by asBinder(), not by
      // reference.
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
        reply.writeString("com.galtedex.wewe.services.aidl.IJingle");
        return true;
      }
      // Codes 1 to 12 belong to this interface; any other code goes to Binder's default handling.
      if (code < 1 || code > 12) {
        return super.onTransact(code, data, reply, flags);
      }
      // Rejects, with SecurityException, a transaction whose data does not begin with this
      // interface's token.
      data.enforceInterface("com.galtedex.wewe.services.aidl.IJingle");
      switch (code)
      {
      case 1:
        // The listener is wrapped with IWeweJingleListener.Stub.asInterface, and a remote listener
        // becomes a new Proxy on each call. removeListener can therefore only match a registered
        // listener through asBinder().
        addListener(IWeweJingleListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2:
        removeListener(IWeweJingleListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 3:
        // Java evaluates the three reads left to right: sessionId, then peer, then the video flag
        // as an int, exactly as Proxy.placeCall writes them.
        placeCall(data.readString(), data.readString(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 4:
        acceptCall(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 5:
        // Calls without arguments still carry the token, which enforceInterface above has already
        // consumed.
        rejectCall();
        reply.writeNoException();
        return true;
      case 6:
        rejectOnlyWifi();
        reply.writeNoException();
        return true;
      case 7:
        hangUp();
        reply.writeNoException();
        return true;
      case 8: {
        // The flag read from data is the request. The boolean the implementation returns is
        // written to the reply as 1 or 0 after writeNoException.
        boolean r = requestVideo(data.readInt() != 0);
        reply.writeNoException();
        reply.writeInt(r ? 1 : 0);
        return true;
      }
      case 9: {
        boolean r = requestVoiceOnly(data.readInt() != 0);
        reply.writeNoException();
        reply.writeInt(r ? 1 : 0);
        return true;
      }
      case 10:
        // Reads the mode number first, then the enabled flag. The meaning of each mode number is
        // left to the implementation.
        setModeEnabled(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 11:
        // Same layout as case 10: the stream number, then the muted flag.
        setStreamMuted(data.readInt(), data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 12:
        setMode(data.readInt());
        reply.writeNoException();
        return true;
      }
      return true;
    }

    /**
     * Client side used when the call service is in another process. Each method turns one call
     * into one synchronous transact and recycles its two parcels in finally.
     */
    static class Proxy
      implements IJingle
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

      public void addListener(IWeweJingleListener listener)
        throws RemoteException
      {
        // d carries the token and the arguments, and r receives the reply. Both come from Parcel's
        // pool and return to it in finally.
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          d.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // Flags 0 mean the calling thread waits until the service's onTransact returns.
          this.remote.transact(1, d, r, 0);
          // Rethrows an exception that the service wrote in place of writeNoException.
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void removeListener(IWeweJingleListener listener)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          d.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(2, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void placeCall(String sessionId, String peer, boolean video)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          d.writeString(sessionId);
          d.writeString(peer);
          // The video flag goes as 1 or 0 after the two strings, and the service reads it with !=
          // 0.
          d.writeInt(video ? 1 : 0);
          this.remote.transact(3, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void acceptCall(boolean video)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          d.writeInt(video ? 1 : 0);
          this.remote.transact(4, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void rejectCall()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          // Only the token is sent; the reply holds nothing but the exception header.
          this.remote.transact(5, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void rejectOnlyWifi()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          this.remote.transact(6, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void hangUp()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          this.remote.transact(7, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public boolean requestVideo(boolean video)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          d.writeInt(video ? 1 : 0);
          this.remote.transact(8, d, r, 0);
          r.readException();
          // The result comes back as an int; any nonzero value means true.
          return r.readInt() != 0;
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public boolean requestVoiceOnly(boolean voiceOnly)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          d.writeInt(voiceOnly ? 1 : 0);
          this.remote.transact(9, d, r, 0);
          r.readException();
          // Same reply layout as requestVideo: the exception header, then one int for the boolean
          // result.
          return r.readInt() != 0;
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void setModeEnabled(int mode, boolean enabled)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          // The mode is sent before the flag, matching the read order in case 10.
          d.writeInt(mode);
          d.writeInt(enabled ? 1 : 0);
          this.remote.transact(10, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void setStreamMuted(int stream, boolean muted)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          // The stream number goes before the muted flag, as case 11 reads them.
          d.writeInt(stream);
          d.writeInt(muted ? 1 : 0);
          this.remote.transact(11, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void setMode(int mode)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IJingle");
          d.writeInt(mode);
          // Code 12 is the code onTransact dispatches to setMode. Changing a code here without
          // changing the matching case would make the service run a different method.
          this.remote.transact(12, d, r, 0);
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
