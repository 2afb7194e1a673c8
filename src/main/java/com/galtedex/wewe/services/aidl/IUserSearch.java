/*
 * Binder interface for a user search service, with a single method. searchUsers takes two strings
 * and returns a list of UserInfo. Stub.asInterface picks either the local implementation or a
 * Proxy. Proxy sends the field and value strings under code 1. Stub.onTransact reads them in the
 * same order and writes the result as a typed list.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galtedex.wewe.services.UserInfo;

import java.util.List;

public abstract interface IUserSearch
  extends IInterface
{
  public abstract List<UserInfo> searchUsers(String field, String value)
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
     * Returns null for a null binder. Returns the local object when it is registered under this
     * descriptor and implements IUserSearch. Otherwise wraps the binder in a Proxy.
     */
    public static IUserSearch asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.galtedex.wewe.services.aidl.IUserSearch");
      if ((localInterface != null) && ((localInterface instanceof IUserSearch))) {
        return (IUserSearch)localInterface;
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
        reply.writeString("com.galtedex.wewe.services.aidl.IUserSearch");
        return true;
      case 1: 
        data.enforceInterface("com.galtedex.wewe.services.aidl.IUserSearch");
        // The first string is passed as field and the second as value, in the order the proxy
        // wrote them.
        List list = searchUsers(data.readString(), data.readString());
        reply.writeNoException();
        // writeTypedList writes -1 for a null list, and createTypedArrayList on the proxy side
        // then returns null. An empty list stays empty.
        reply.writeTypedList(list);
        return true;
      }
    }
    
    static class Proxy
      implements IUserSearch
    {
      private IBinder mRemote;
      
      Proxy(IBinder binder)
      {
        this.mRemote = binder;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public List<UserInfo> searchUsers(String field, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IUserSearch");
          data.writeString(field);
          data.writeString(value);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          // Rebuilds each UserInfo with UserInfo.CREATOR from the typed list written in
          // onTransact.
          return reply.createTypedArrayList(UserInfo.CREATOR);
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
