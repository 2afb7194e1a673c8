package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galtedex.wewe.services.ContactInfo;

/**
 * vCard binder interface. Code 1 is getVCard and code 2 is sendVCard.
 */
public abstract interface IVCard
  extends IInterface
{
  public abstract ContactInfo getVCard(String paramString)
    throws RemoteException;
  
  public abstract void sendVCard(ContactInfo paramContactInfo)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IVCard
  {
    public Stub()
    {
      attachInterface(this, "com.galtedex.wewe.services.aidl.IVCard");
    }
    
    /**
     * Null gives null, and a same-process Stub is returned itself. Otherwise the binder is wrapped
     * in a new Proxy.
     */
    public static IVCard asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.galtedex.wewe.services.aidl.IVCard");
      if ((localIInterface != null) && ((localIInterface instanceof IVCard))) {
        return (IVCard)localIInterface;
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
        paramParcel2.writeString("com.galtedex.wewe.services.aidl.IVCard");
        return true;
      case 1: 
      {
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IVCard");
        ContactInfo localContactInfo = getVCard(paramParcel1.readString());
        paramParcel2.writeNoException();
        if (localContactInfo != null)
        {
          // A marker int comes before the ContactInfo. A 0 means the lookup returned null and
          // nothing else follows.
          paramParcel2.writeInt(1);
          // Flag 1 marks the write as a return value.
          localContactInfo.writeToParcel(paramParcel2, 1);
          return true;
        }
        paramParcel2.writeInt(0);
        return true;
      }
      case 2: 
      {
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IVCard");
        // A zero marker gives sendVCard null. A nonzero marker rebuilds the ContactInfo through
        // CREATOR, which must read fields in the order writeToParcel wrote them.
        ContactInfo localContactInfo = paramParcel1.readInt() != 0 ? ContactInfo.CREATOR.createFromParcel(paramParcel1) : null;
        sendVCard(localContactInfo);
        paramParcel2.writeNoException();
        return true;
      }
      }
    }
    
    static class Proxy
      implements IVCard
    {
      private IBinder remote;
      
      Proxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public ContactInfo getVCard(String paramString)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IVCard");
          localParcel.writeString(paramString);
          this.remote.transact(1, localParcel, localParcel2, 0);
          localParcel2.readException();
          // The marker is checked before CREATOR runs, so a null reply never attempts to read a
          // ContactInfo.
          if (localParcel2.readInt() != 0) {
            return ContactInfo.CREATOR.createFromParcel(localParcel2);
          }
          return null;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public void sendVCard(ContactInfo paramContactInfo)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IVCard");
          // Null is sent as marker 0 without calling writeToParcel.
          if (paramContactInfo != null)
          {
            localParcel.writeInt(1);
            paramContactInfo.writeToParcel(localParcel, 0);
          }
          else
          {
            localParcel.writeInt(0);
          }
          this.remote.transact(2, localParcel, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          // Recycled in finally so both pooled parcels are returned even when transact throws.
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
    }
  }
}
