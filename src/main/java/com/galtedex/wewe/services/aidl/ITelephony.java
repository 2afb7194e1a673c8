package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Call-control binder interface. Code 1 is isCallActive, 2 is endCall and 3 is answerCall. Stub
 * and Proxy must keep these codes in step.
 */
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
      // Registers the descriptor so queryLocalInterface on this binder returns this object within
      // the same process.
      attachInterface(this, "com.galtedex.wewe.services.aidl.ITelephony");
    }
    
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      switch (paramInt1)
      {
      default: 
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      // interface descriptor query
      case 1598968902: 
        paramParcel2.writeString("com.galtedex.wewe.services.aidl.ITelephony");
        return true;
      case 1: 
      {
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.ITelephony");
        boolean bool = isCallActive();
        paramParcel2.writeNoException();
        // The boolean crosses as an int, 1 or 0, because Parcel here carries it as an int.
        paramParcel2.writeInt(bool ? 1 : 0);
        return true;
      }
      case 2: 
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.ITelephony");
        endCall();
        paramParcel2.writeNoException();
        return true;
      case 3: 
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.ITelephony");
        answerCall();
        paramParcel2.writeNoException();
        return true;
      }
    }
    
    /**
     * Forwards each call to remote as a synchronous transaction and recycles both parcels in
     * finally.
     */
    static class Proxy
      implements ITelephony
    {
      private IBinder remote;
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void answerCall()
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.ITelephony");
          this.remote.transact(3, localParcel, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public void endCall()
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.ITelephony");
          this.remote.transact(2, localParcel, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public boolean isCallActive()
        throws RemoteException
      {
        boolean bool = true;
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.ITelephony");
          this.remote.transact(1, localParcel, localParcel2, 0);
          // Rethrows a remote exception before the result int is read.
          localParcel2.readException();
          // Any nonzero value reads as true, matching the Stub's 1/0 encoding.
          int i = localParcel2.readInt();
          if (i == 0) {
            bool = false;
          }
          return bool;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
    }
  }
}
