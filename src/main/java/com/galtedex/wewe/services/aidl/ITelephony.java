/*
 * Binder interface for call control across processes. isCallActive, endCall and answerCall map to
 * transaction codes 1, 2 and 3. Stub.onTransact checks the interface token, calls the abstract
 * method and writes the status, plus a result for isCallActive. Each Proxy method writes the
 * token, transacts on its binder and reads the reply.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ITelephony
  extends IInterface
{
  public abstract void answerCall()
    throws RemoteException;
  
  public abstract void endCall()
    throws RemoteException;
  
  public abstract boolean isCallActive()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ITelephony
  {
    public Stub()
    {
      // Registers this object under the ITelephony descriptor, so a same-process
      // queryLocalInterface finds it.
      attachInterface(this, "com.galtedex.wewe.services.aidl.ITelephony");
    }
    
    /**
     * enforceInterface rejects parcels whose token is not the ITelephony descriptor. Unknown codes
     * go to Binder's default handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.galtedex.wewe.services.aidl.ITelephony");
        return true;
      case 1: 
      {
        data.enforceInterface("com.galtedex.wewe.services.aidl.ITelephony");
        boolean active = isCallActive();
        reply.writeNoException();
        // The boolean travels as an int, 1 for true and 0 for false. Proxy.isCallActive decodes
        // it.
        reply.writeInt(active ? 1 : 0);
        return true;
      }
      case 2: 
        data.enforceInterface("com.galtedex.wewe.services.aidl.ITelephony");
        endCall();
        reply.writeNoException();
        return true;
      case 3: 
        data.enforceInterface("com.galtedex.wewe.services.aidl.ITelephony");
        answerCall();
        reply.writeNoException();
        return true;
      }
    }
    
    static class Proxy
      implements ITelephony
    {
      /**
       * Every proxy call transacts on this binder, and asBinder returns it.
       */
      private IBinder remote;
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void answerCall()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.ITelephony");
          // Code 3 corresponds to answerCall and code 2 to endCall in onTransact.
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void endCall()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.ITelephony");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean isCallActive()
        throws RemoteException
      {
        // Starts as true and is cleared only when the reply int is 0. Any nonzero value, not just
        // 1, therefore reads as active.
        boolean active = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.ITelephony");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          if (reply.readInt() == 0) {
            active = false;
          }
          return active;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
