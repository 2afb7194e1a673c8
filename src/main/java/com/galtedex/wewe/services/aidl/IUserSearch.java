package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galtedex.wewe.services.UserInfo;

import java.util.List;

/**
 * User search over binder, with a single method on transaction code 1.
 */
public abstract interface IUserSearch
  extends IInterface
{
  public abstract List<UserInfo> searchUsers(String paramString1, String paramString2)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IUserSearch
  {
    public Stub()
    {
      attachInterface(this, "com.galtedex.wewe.services.aidl.IUserSearch");
    }
    
    /**
     * Null gives null, and a same-process Stub is returned directly. Any other binder is wrapped
     * in a new Proxy.
     */
    public static IUserSearch asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.galtedex.wewe.services.aidl.IUserSearch");
      if ((localIInterface != null) && ((localIInterface instanceof IUserSearch))) {
        return (IUserSearch)localIInterface;
      }
      return new Proxy(paramIBinder);
    }
    
    public IBinder asBinder()
    {
      return this;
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
        paramParcel2.writeString("com.galtedex.wewe.services.aidl.IUserSearch");
        return true;
      case 1: 
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IUserSearch");
        // The two strings are read in the order the Proxy wrote them. Changing the order on one
        // side only swaps the arguments.
        List localList = searchUsers(paramParcel1.readString(), paramParcel1.readString());
        paramParcel2.writeNoException();
        // A null result list is written with length -1 and arrives at the client as null, not as
        // an empty list.
        paramParcel2.writeTypedList(localList);
        return true;
      }
    }
    
    static class Proxy
      implements IUserSearch
    {
      private IBinder mRemote;
      
      Proxy(IBinder paramIBinder)
      {
        this.mRemote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public List<UserInfo> searchUsers(String paramString1, String paramString2)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.galtedex.wewe.services.aidl.IUserSearch");
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          this.mRemote.transact(1, localParcel1, localParcel2, 0);
          // Rethrows any remote exception before the list is read.
          localParcel2.readException();
          List<UserInfo> localList = localParcel2.createTypedArrayList(UserInfo.CREATOR);
          return localList;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
