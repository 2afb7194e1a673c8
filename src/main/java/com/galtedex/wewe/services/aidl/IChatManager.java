/*
 * Defines the binder interface that hands out chat sessions and reports changes to them. Clients
 * get an IChatManager through Stub.asInterface, and calls from another process go through Proxy.
 * Proxy marshals the arguments into a Parcel and calls transact with codes 1 to 8; Stub.onTransact
 * unmarshals them on the service side and calls the real method. Chats cross as IChat binders, so
 * a returned chat is a live handle to the service's object, and changes are reported to listeners
 * through IChatManagerListener.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;
import com.galtedex.wewe.services.Contact;

/** Binder interface, in the form aidl generates; codes 1-8 in the order below. */
public abstract interface IChatManager
  extends IInterface
{
  public abstract void addListener(IChatManagerListener listener)
    throws RemoteException;

  public abstract void removeListener(IChatManagerListener listener)
    throws RemoteException;

  public abstract IChat getChat(Contact contact)
    throws RemoteException;

  public abstract IChat createChat(Contact contact, IMessageListener listener)
    throws RemoteException;

  public abstract IChat createChat(String jid, IMessageListener listener)
    throws RemoteException;

  public abstract void addChat(IChat chat)
    throws RemoteException;

  public abstract void removeChat(IChat chat)
    throws RemoteException;

  public abstract List<Contact> getContacts()
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IChatManager
  {
    public Stub()
    {
      // Registers this object under the descriptor, so asInterface in the same process finds the
      // Stub and skips marshalling.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IChatManager");
    }

    public static IChatManager asInterface(IBinder b)
    {
      if (b == null) {
        return null;
      }
      IInterface i = b.queryLocalInterface("com.galtedex.wewe.services.aidl.IChatManager");
      if (i instanceof IChatManager) {
        return (IChatManager)i;
      }
      // A remote binder is wrapped in a new Proxy each time, so repeated calls give distinct
      // objects for one binder.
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
        reply.writeString("com.galtedex.wewe.services.aidl.IChatManager");
        return true;
      }
      // Codes outside 1 to 8 go to Binder's default handling.
      if (code < 1 || code > 8) {
        return super.onTransact(code, data, reply, flags);
      }
      // Checks the interface token that each Proxy method writes first; a mismatch throws
      // SecurityException.
      data.enforceInterface("com.galtedex.wewe.services.aidl.IChatManager");
      switch (code)
      {
      case 1:
        // The listener binder is wrapped by IChatManagerListener.Stub.asInterface. For
        // removeListener the wrapper is again a new object, so matching a registered listener has
        // to go through asBinder().
        addListener(IChatManagerListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2:
        removeListener(IChatManagerListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 3: {
        // A leading 0 stands for a null Contact. Otherwise the Contact's fields follow and are
        // read by Contact.CREATOR.
        IChat r = getChat((data.readInt() != 0 ? Contact.CREATOR.createFromParcel(data) : null));
        reply.writeNoException();
        // The chat goes back as its binder, so the client receives a handle to the chat object
        // living in the service process; null stays null.
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 4: {
        // Arguments are read left to right: the contact flag and fields first, then the listener
        // binder. That is the order in which Proxy.createChat(Contact, ...) writes them.
        IChat r = createChat((data.readInt() != 0 ? Contact.CREATOR.createFromParcel(data) : null), IMessageListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 5: {
        // The jid overload has its own code 5. The two createChat overloads differ on the wire
        // only by code, so the code, not the argument types, selects the method.
        IChat r = createChat(data.readString(), IMessageListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeStrongBinder(r != null ? r.asBinder() : null);
        return true;
      }
      case 6:
        // The chat arrives as a binder and is wrapped by IChat.Stub.asInterface. A chat whose
        // object lives in the service's own process comes back as that local object.
        addChat(IChat.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 7:
        removeChat(IChat.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 8: {
        List<Contact> r = getContacts();
        reply.writeNoException();
        // Writes the list size first, then each Contact; a null list is sent as size -1.
        reply.writeTypedList(r);
        return true;
      }
      }
      return true;
    }

    /**
     * Client side for a service in another process. Every method obtains two parcels, writes the
     * token and the arguments, calls transact synchronously and recycles both parcels in finally.
     */
    static class Proxy
      implements IChatManager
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

      public void addListener(IChatManagerListener listener)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChatManager");
          d.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // transact with flags 0 waits for the service's reply. If the service's process has
          // died, it throws RemoteException.
          this.remote.transact(1, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void removeListener(IChatManagerListener listener)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChatManager");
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

      public IChat getChat(Contact contact)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChatManager");
          // Writes flag 1 plus the Contact's fields, or 0 for null, which case 3 reads back.
          if (contact != null) { d.writeInt(1); contact.writeToParcel(d, 0); } else d.writeInt(0);
          this.remote.transact(3, d, r, 0);
          r.readException();
          // Turns the reply's binder into an IChat. The result is the local object when the chat
          // lives in this process, otherwise a Proxy, or null when the service returned none.
          return IChat.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public IChat createChat(Contact contact, IMessageListener listener)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChatManager");
          if (contact != null) { d.writeInt(1); contact.writeToParcel(d, 0); } else d.writeInt(0);
          // The listener binder is written after the contact, matching the read order in case 4.
          d.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(4, d, r, 0);
          r.readException();
          return IChat.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public IChat createChat(String jid, IMessageListener listener)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChatManager");
          // writeString also accepts a null jid, which case 5 reads back as null.
          d.writeString(jid);
          d.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(5, d, r, 0);
          r.readException();
          return IChat.Stub.asInterface(r.readStrongBinder());
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void addChat(IChat chat)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChatManager");
          // Only the chat's binder crosses the call, not the chat's state.
          d.writeStrongBinder(chat != null ? chat.asBinder() : null);
          this.remote.transact(6, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void removeChat(IChat chat)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChatManager");
          d.writeStrongBinder(chat != null ? chat.asBinder() : null);
          this.remote.transact(7, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public List<Contact> getContacts()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChatManager");
          this.remote.transact(8, d, r, 0);
          r.readException();
          // createTypedArrayList returns a new list of new Contact objects, or null if the service
          // sent a null list.
          return r.createTypedArrayList(Contact.CREATOR);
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
