/*
 * Defines a roster service that can be called across processes through Android Binder. Callers
 * obtain an IRoster from Stub.asInterface. It returns the service object directly when the binder
 * lives in the same process, and otherwise wraps the binder in Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends them under a numbered transaction code,
 * then reads the status and any result. Stub.onTransact reads the same fields in the same order,
 * calls the abstract method and writes the reply. The descriptor string, each method's code and
 * the field order must stay identical on both sides, so changing one side requires the matching
 * change on the other.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galtedex.wewe.services.Contact;
import com.galtedex.wewe.services.PresenceAdapter;

import java.util.List;

public abstract interface IRoster
  extends IInterface
{
  public abstract void addContact(Contact contact)
    throws RemoteException;
  
  public abstract void addListener(IWeweRosterListener listener)
    throws RemoteException;
  
  /**
   * The proxy sends the arguments as jid, name, then the groups array, and the stub reads them
   * back in that same order.
   */
  public abstract Contact findContact(String jid, String name, String[] groups)
    throws RemoteException;
  
  public abstract Contact getContact(String jid)
    throws RemoteException;
  
  public abstract List<Contact> getContacts()
    throws RemoteException;
  
  public abstract List<String> getGroupNames()
    throws RemoteException;
  
  /**
   * A null result is carried across the call as a 0 marker int, so callers can receive null when
   * no presence is returned.
   */
  public abstract PresenceAdapter getPresence(String jid)
    throws RemoteException;
  
  public abstract void moveContactToGroup(String group, String jid)
    throws RemoteException;
  
  public abstract void removeContact(String jid)
    throws RemoteException;
  
  public abstract void removeListener(IWeweRosterListener listener)
    throws RemoteException;
  
  public abstract void renameContact(String jid, String newName)
    throws RemoteException;
  
  public abstract void subscribeContact(String jid, String name)
    throws RemoteException;
  
  /**
   * Server-side base class. A subclass implements the twelve roster methods, and the Binder
   * runtime delivers each incoming call to onTransact.
   */
  public static abstract class Stub
    extends Binder
    implements IRoster
  {
    public Stub()
    {
      // Registers this object under the descriptor, so queryLocalInterface on it returns this
      // object and same-process callers skip the Proxy.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IRoster");
    }
    
    /**
     * A null binder yields null. The instanceof check stops a local object registered under the
     * same descriptor, but not implementing IRoster, from being cast.
     */
    public static IRoster asInterface(IBinder iBinder)
    {
      if (iBinder == null) {
        return null;
      }
      IInterface localInterface = iBinder.queryLocalInterface("com.galtedex.wewe.services.aidl.IRoster");
      if ((localInterface != null) && ((localInterface instanceof IRoster))) {
        return (IRoster)localInterface;
      }
      return new Proxy(iBinder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Every numbered case first calls enforceInterface, which checks the token written by the
     * proxy's writeInterfaceToken. Any code not listed falls through to Binder's default handling.
     * writeNoException must come before any result, because the proxy calls readException before
     * reading values.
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
        reply.writeString("com.galtedex.wewe.services.aidl.IRoster");
        return true;
      case 1: 
      {
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        // Reads jid, name and groups in exactly the order Proxy.findContact wrote them. Swapping
        // the order would silently mix up the arguments.
        Contact contact = findContact(data.readString(), data.readString(), data.createStringArray());
        reply.writeNoException();
        // A leading 1 or 0 tells the proxy whether a Contact follows, which lets a null result
        // survive the round trip. The flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
        if (contact != null)
        {
          reply.writeInt(1);
          contact.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 2: 
      {
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        // Mirrors Proxy.addContact. A 0 marker means the caller passed null, so no Contact is read
        // from the parcel.
        Contact contact = data.readInt() != 0 ? Contact.CREATOR.createFromParcel(data) : null;
        addContact(contact);
        reply.writeNoException();
        return true;
      }
      case 3: 
      {
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        Contact contact = getContact(data.readString());
        reply.writeNoException();
        // Uses the same 1/0 marker layout as findContact, so Proxy.getContact can decode it the
        // same way.
        if (contact != null)
        {
          reply.writeInt(1);
          contact.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 4: 
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        subscribeContact(data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case 5: 
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        removeContact(data.readString());
        reply.writeNoException();
        return true;
      case 6: 
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        renameContact(data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case 7: 
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        moveContactToGroup(data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case 8: 
      {
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        // writeTypedList writes the element count and then each Contact through writeToParcel. The
        // proxy rebuilds the list with createTypedArrayList(Contact.CREATOR).
        List list = getContacts();
        reply.writeNoException();
        reply.writeTypedList(list);
        return true;
      }
      case 9: 
      {
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        List<String> list = getGroupNames();
        reply.writeNoException();
        // Paired with createStringArrayList in Proxy.getGroupNames.
        reply.writeStringList(list);
        return true;
      }
      case 10: 
      {
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        // A null presence is sent as a 0 marker. Otherwise a 1 is sent, followed by the
        // PresenceAdapter fields.
        PresenceAdapter presence = getPresence(data.readString());
        reply.writeNoException();
        if (presence != null)
        {
          reply.writeInt(1);
          presence.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 11: 
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        // readStrongBinder returns the binder the caller sent for its listener.
        // IWeweRosterListener.Stub.asInterface converts it into a listener object the
        // implementation can call.
        addListener(IWeweRosterListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 12: 
        data.enforceInterface("com.galtedex.wewe.services.aidl.IRoster");
        removeListener(IWeweRosterListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
    }
    
    /**
     * Client-side implementation that forwards every method to the remote binder. The binder is
     * its only state.
     */
    static class Proxy
      implements IRoster
    {
      private IBinder remote;
      
      Proxy(IBinder binder)
      {
        this.remote = binder;
      }
      
      public void addContact(Contact contact)
        throws RemoteException
      {
        // Every proxy method takes two Parcels from the pool and recycles both in finally, so they
        // are returned even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          // Writes a 1 marker followed by the Contact, or only a 0 for null, matching the readInt
          // check in onTransact case 2.
          if (contact != null)
          {
            data.writeInt(1);
            // Flag 0 is used because the Contact is an argument, not a return value.
            contact.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Flags 0 make this a synchronous two-way call, so transact blocks until the service has
          // written the reply.
          this.remote.transact(2, data, reply, 0);
          // Consumes the status that the stub wrote with writeNoException, and rethrows if the
          // reply carries an exception instead.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void addListener(IWeweRosterListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          // A null listener is sent as a null binder, which the stub's asInterface then turns into
          // null.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Returns the remote binder, so passing this proxy on to another process hands over the
       * original service binder.
       */
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public Contact findContact(String jid, String name, String[] groups)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          data.writeString(jid);
          data.writeString(name);
          data.writeStringArray(groups);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          // A nonzero marker means a Contact follows in the reply. A 0 means the service returned
          // null.
          if (reply.readInt() != 0) {
            return Contact.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public Contact getContact(String jid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          data.writeString(jid);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            return Contact.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public List<Contact> getContacts()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          // Reads the count and the Contacts written by writeTypedList in onTransact case 8.
          return reply.createTypedArrayList(Contact.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public List<String> getGroupNames()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          return reply.createStringArrayList();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public PresenceAdapter getPresence(String jid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          data.writeString(jid);
          this.remote.transact(10, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            return PresenceAdapter.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * The group is written before the jid, which is the order onTransact case 7 passes them back
       * to moveContactToGroup.
       */
      public void moveContactToGroup(String group, String jid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          data.writeString(group);
          data.writeString(jid);
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void removeContact(String jid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          data.writeString(jid);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void removeListener(IWeweRosterListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          // Sends the listener's binder the same way addListener does, so the service receives the
          // same binder for the same listener object.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void renameContact(String jid, String newName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          data.writeString(jid);
          data.writeString(newName);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void subscribeContact(String jid, String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galtedex.wewe.services.aidl.IRoster");
          data.writeString(jid);
          data.writeString(name);
          // Code 4 must match the subscribeContact case in onTransact. The jid and name are read
          // there in this order.
          this.remote.transact(4, data, reply, 0);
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
