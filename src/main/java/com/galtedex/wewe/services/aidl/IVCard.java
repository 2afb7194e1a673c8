/*
 * Binder interface for fetching and sending ContactInfo objects across processes. getVCard (code
 * 1) sends a jid and gets back an optional ContactInfo. sendVCard (code 2) sends an optional
 * ContactInfo. Both directions use a leading 1/0 int to say whether an object follows, so null can
 * cross the call. Stub.onTransact and Proxy must keep the codes, descriptor and field order
 * aligned.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galtedex.wewe.services.ContactInfo;

public abstract interface IVCard
  extends IInterface
{
  public abstract ContactInfo getVCard(String jid)
    throws RemoteException;
  
  public abstract void sendVCard(ContactInfo contactInfo)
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
     * Returns null for a null binder. Returns the local IVCard when queryLocalInterface finds one
     * under this descriptor. Otherwise returns a Proxy over the binder.
     */
    public static IVCard asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.galtedex.wewe.services.aidl.IVCard");
      if ((localInterface != null) && ((localInterface instanceof IVCard))) {
        return (IVCard)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.galtedex.wewe.services.aidl.IVCard");
        return true;
      case 1: 
      {
        data.enforceInterface("com.galtedex.wewe.services.aidl.IVCard");
        ContactInfo contactInfo = getVCard(data.readString());
        reply.writeNoException();
        // For a non-null result, writes a 1 marker followed by the ContactInfo with
        // PARCELABLE_WRITE_RETURN_VALUE. For null, writes only a 0.
        if (contactInfo != null)
        {
          reply.writeInt(1);
          contactInfo.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 2: 
      {
        data.enforceInterface("com.galtedex.wewe.services.aidl.IVCard");
        // Reads the marker written by Proxy.sendVCard. A 0 passes null to sendVCard without
        // reading further.
        ContactInfo contactInfo = data.readInt() != 0 ? ContactInfo.CREATOR.createFromParcel(data) : null;
        sendVCard(contactInfo);
        reply.writeNoException();
        return true;
      }
      }
    }
    
    static class Proxy
      implements IVCard
    {
      private IBinder remote;
      
      Proxy(IBinder binder)
      {
        this.remote = binder;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public ContactInfo getVCard(String jid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IVCard");
          data.writeString(jid);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          // Reads the marker written by onTransact case 1. If it is nonzero, the ContactInfo
          // fields follow and are rebuilt with ContactInfo.CREATOR.
          if (reply.readInt() != 0) {
            return ContactInfo.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void sendVCard(ContactInfo contactInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IVCard");
          // The marker lets sendVCard pass null. Flag 0 is used because the ContactInfo is an
          // argument, not a return value.
          if (contactInfo != null)
          {
            data.writeInt(1);
            contactInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 2 matches the sendVCard case in onTransact. readException then rethrows any
          // exception the service reported.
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
    }
  }
}
