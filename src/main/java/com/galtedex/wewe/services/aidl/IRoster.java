package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galtedex.wewe.services.Contact;
import com.galtedex.wewe.services.PresenceAdapter;

import java.util.List;

/**
 * Roster binder interface. Each method has a fixed transaction code shared by Stub.onTransact and
 * Proxy. Both sides must agree on the code and the argument order, or a call reaches the wrong
 * method or reads garbled arguments.
 */
public abstract interface IRoster
  extends IInterface
{
  public abstract void addContact(Contact paramContact)
    throws RemoteException;
  
  public abstract void addListener(IWeweRosterListener paramIWeweRosterListener)
    throws RemoteException;
  
  public abstract Contact findContact(String paramString1, String paramString2, String[] paramArrayOfString)
    throws RemoteException;
  
  public abstract Contact getContact(String paramString)
    throws RemoteException;
  
  public abstract List<Contact> getContacts()
    throws RemoteException;
  
  public abstract List<String> getGroupNames()
    throws RemoteException;
  
  public abstract PresenceAdapter getPresence(String paramString)
    throws RemoteException;
  
  public abstract void moveContactToGroup(String paramString1, String paramString2)
    throws RemoteException;
  
  public abstract void removeContact(String paramString)
    throws RemoteException;
  
  public abstract void removeListener(IWeweRosterListener paramIWeweRosterListener)
    throws RemoteException;
  
  public abstract void renameContact(String paramString1, String paramString2)
    throws RemoteException;
  
  public abstract void subscribeContact(String paramString1, String paramString2)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IRoster
  {
    public Stub()
    {
      // Registers this object under the descriptor, so asInterface in the same process finds it
      // through queryLocalInterface and skips marshalling.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IRoster");
    }
    
    /**
     * Turns a binder from a service connection into an IRoster. Null gives null, and a local Stub
     * is returned as itself. Any other binder is wrapped in a new Proxy.
     */
    public static IRoster asInterface(IBinder iBinder)
    {
      if (iBinder == null) {
        return null;
      }
      IInterface localIInterface = iBinder.queryLocalInterface("com.galtedex.wewe.services.aidl.IRoster");
      // The instanceof check guards against a local object registered under this descriptor that
      // does not implement IRoster.
      if ((localIInterface != null) && ((localIInterface instanceof IRoster))) {
        return (IRoster)localIInterface;
      }
      return new Proxy(iBinder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Dispatches incoming calls. Arguments are read in exactly the order the Proxy wrote them.
     * Unknown codes fall through to Binder, which returns false.
     */
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      switch (paramInt1)
      {
      default: 
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      // interface descriptor query
      case 1598968902: 
        paramParcel2.writeString("com.galtedex.wewe.services.aidl.IRoster");
        return true;
      case 1: 
      {
        // Throws SecurityException before any argument is read if the caller's interface token is
        // not this descriptor.
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        Contact localContact = findContact(paramParcel1.readString(), paramParcel1.readString(), paramParcel1.createStringArray());
        // Written before the result, so the Proxy's readException finds an empty exception header
        // and then the data.
        paramParcel2.writeNoException();
        if (localContact != null)
        {
          // Presence marker: 1 means a Contact follows and 0 means null. The Proxy reads this int
          // before calling CREATOR.
          paramParcel2.writeInt(1);
          // Flag 1 marks this write as a return value (PARCELABLE_WRITE_RETURN_VALUE).
          localContact.writeToParcel(paramParcel2, 1);
          return true;
        }
        paramParcel2.writeInt(0);
        return true;
      }
      case 2: 
      {
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        // Mirrors the Proxy's marker, so a zero int passes null to addContact rather than an empty
        // Contact.
        Contact localContact = paramParcel1.readInt() != 0 ? Contact.CREATOR.createFromParcel(paramParcel1) : null;
        addContact(localContact);
        paramParcel2.writeNoException();
        return true;
      }
      case 3: 
      {
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        Contact localContact = getContact(paramParcel1.readString());
        paramParcel2.writeNoException();
        if (localContact != null)
        {
          paramParcel2.writeInt(1);
          localContact.writeToParcel(paramParcel2, 1);
          return true;
        }
        paramParcel2.writeInt(0);
        return true;
      }
      case 4: 
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        subscribeContact(paramParcel1.readString(), paramParcel1.readString());
        paramParcel2.writeNoException();
        return true;
      case 5: 
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        removeContact(paramParcel1.readString());
        paramParcel2.writeNoException();
        return true;
      case 6: 
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        renameContact(paramParcel1.readString(), paramParcel1.readString());
        paramParcel2.writeNoException();
        return true;
      case 7: 
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        moveContactToGroup(paramParcel1.readString(), paramParcel1.readString());
        paramParcel2.writeNoException();
        return true;
      case 8: 
      {
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        List localList = getContacts();
        paramParcel2.writeNoException();
        // A null list is written with length -1 and comes back from createTypedArrayList as null,
        // so the client can tell null from empty.
        paramParcel2.writeTypedList(localList);
        return true;
      }
      case 9: 
      {
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        List<String> localList = getGroupNames();
        paramParcel2.writeNoException();
        paramParcel2.writeStringList(localList);
        return true;
      }
      case 10: 
      {
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        PresenceAdapter localPresenceAdapter = getPresence(paramParcel1.readString());
        paramParcel2.writeNoException();
        if (localPresenceAdapter != null)
        {
          paramParcel2.writeInt(1);
          localPresenceAdapter.writeToParcel(paramParcel2, 1);
          return true;
        }
        paramParcel2.writeInt(0);
        return true;
      }
      case 11: 
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        // Across processes, each call wraps the listener binder in a fresh Proxy. removeListener
        // therefore has to match on asBinder(), not object identity, to find what addListener
        // stored.
        addListener(IWeweRosterListener.Stub.asInterface(paramParcel1.readStrongBinder()));
        paramParcel2.writeNoException();
        return true;
      case 12: 
        paramParcel1.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        removeListener(IWeweRosterListener.Stub.asInterface(paramParcel1.readStrongBinder()));
        paramParcel2.writeNoException();
        return true;
      }
    }
    
    /**
     * Client side of a remote roster. Every method obtains a request and a reply parcel and
     * recycles both in finally, so they are returned even when transact throws RemoteException.
     */
    static class Proxy
      implements IRoster
    {
      private IBinder remote;
      
      Proxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      public void addContact(Contact paramContact)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          if (paramContact != null)
          {
            localParcel.writeInt(1);
            // Flag 0 marks this as an argument write, not a return value.
            paramContact.writeToParcel(localParcel, 0);
          }
          else
          {
            localParcel.writeInt(0);
          }
          // Flags 0 make the call synchronous; it blocks until the remote side replies.
          this.remote.transact(2, localParcel, localParcel2, 0);
          // Rethrows any exception the remote implementation reported, before any result is read.
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public void addListener(IWeweRosterListener paramIWeweRosterListener)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          // A null listener is sent as a null binder, and the Stub's asInterface turns it back
          // into null.
          localParcel.writeStrongBinder(paramIWeweRosterListener != null ? paramIWeweRosterListener.asBinder() : null);
          this.remote.transact(11, localParcel, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public Contact findContact(String paramString1, String paramString2, String[] paramArrayOfString)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          localParcel.writeString(paramString1);
          localParcel.writeString(paramString2);
          // A null array round-trips as null through createStringArray on the Stub side.
          localParcel.writeStringArray(paramArrayOfString);
          this.remote.transact(1, localParcel, localParcel2, 0);
          localParcel2.readException();
          // A zero marker means the service returned null and nothing else follows in the reply.
          if (localParcel2.readInt() != 0) {
            return Contact.CREATOR.createFromParcel(localParcel2);
          }
          return null;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public Contact getContact(String paramString)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          localParcel.writeString(paramString);
          this.remote.transact(3, localParcel, localParcel2, 0);
          localParcel2.readException();
          if (localParcel2.readInt() != 0) {
            return Contact.CREATOR.createFromParcel(localParcel2);
          }
          return null;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public List<Contact> getContacts()
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          this.remote.transact(8, localParcel, localParcel2, 0);
          localParcel2.readException();
          List<Contact> localList = localParcel2.createTypedArrayList(Contact.CREATOR);
          return localList;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public List<String> getGroupNames()
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          this.remote.transact(9, localParcel, localParcel2, 0);
          localParcel2.readException();
          List<String> localList = localParcel2.createStringArrayList();
          return localList;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public PresenceAdapter getPresence(String paramString)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          localParcel.writeString(paramString);
          this.remote.transact(10, localParcel, localParcel2, 0);
          localParcel2.readException();
          if (localParcel2.readInt() != 0) {
            return PresenceAdapter.CREATOR.createFromParcel(localParcel2);
          }
          return null;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public void moveContactToGroup(String paramString1, String paramString2)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          localParcel.writeString(paramString1);
          localParcel.writeString(paramString2);
          this.remote.transact(7, localParcel, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public void removeContact(String paramString)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          localParcel.writeString(paramString);
          this.remote.transact(5, localParcel, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public void removeListener(IWeweRosterListener paramIWeweRosterListener)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          localParcel.writeStrongBinder(paramIWeweRosterListener != null ? paramIWeweRosterListener.asBinder() : null);
          this.remote.transact(12, localParcel, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public void renameContact(String paramString1, String paramString2)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          localParcel.writeString(paramString1);
          localParcel.writeString(paramString2);
          this.remote.transact(6, localParcel, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel.recycle();
        }
      }
      
      public void subscribeContact(String paramString1, String paramString2)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          localParcel.writeString(paramString1);
          localParcel.writeString(paramString2);
          this.remote.transact(4, localParcel, localParcel2, 0);
          localParcel2.readException();
          return;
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
