/*
 * Defines the chat-session binder interface and both of its sides. A client calls methods on the
 * result of Stub.asInterface; when the binder lives in another process, that result is a Proxy.
 * The Proxy writes the interface token and the arguments into a Parcel, calls transact with the
 * method's code and reads the reply. Stub.onTransact on the service side checks the token, reads
 * the arguments in the same order, calls the real method and writes any result after
 * writeNoException.
 */
package com.galtedex.wewe.services.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;
import com.galtedex.wewe.services.Contact;
import com.galtedex.wewe.services.Message;

/** Binder interface, in the form aidl generates; codes 1-9 in the order below. */
public abstract interface IChat
  extends IInterface
{
  public abstract Contact getContact()
    throws RemoteException;

  public abstract void sendMessage(Message message)
    throws RemoteException;

  public abstract void addMessageListener(IMessageListener listener)
    throws RemoteException;

  public abstract void removeMessageListener(IMessageListener listener)
    throws RemoteException;

  public abstract String getTitle()
    throws RemoteException;

  public abstract void sendText(String text)
    throws RemoteException;

  public abstract void setChatOpen(boolean open)
    throws RemoteException;

  public abstract boolean isActive()
    throws RemoteException;

  public abstract List<Message> getMessages()
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IChat
  {
    public Stub()
    {
      // attachInterface registers this object under the descriptor string. That registration is
      // what lets queryLocalInterface in asInterface find it when caller and service share a
      // process.
      attachInterface(this, "com.galtedex.wewe.services.aidl.IChat");
    }

    public static IChat asInterface(IBinder b)
    {
      if (b == null) {
        return null;
      }
      // In the same process, queryLocalInterface returns the Stub itself. Calls then go straight
      // to the implementation with no Parcel, and the arguments are the caller's own objects.
      IInterface i = b.queryLocalInterface("com.galtedex.wewe.services.aidl.IChat");
      if (i instanceof IChat) {
        return (IChat)i;
      }
      // A new Proxy wraps the binder on every call, so two results for the same remote binder are
      // different objects. Compare them by asBinder(), not by reference.
      return new Proxy(b);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // INTERFACE_TRANSACTION is the framework's query for the descriptor. It is answered before,
      // and without, the token check.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString("com.galtedex.wewe.services.aidl.IChat");
        return true;
      }
      // Codes outside 1 to 9 go to Binder's default handling instead of the switch.
      if (code < 1 || code > 9) {
        return super.onTransact(code, data, reply, flags);
      }
      // Throws SecurityException if the data does not begin with this interface's token. Every
      // Proxy method writes that token first.
      data.enforceInterface("com.galtedex.wewe.services.aidl.IChat");
      switch (code)
      {
      case 1: {
        Contact r = getContact();
        reply.writeNoException();
        // A leading int says whether a Contact follows: 1 and then its fields, or 0 for null. The
        // Proxy's getContact reads the same flag before using Contact.CREATOR.
        if (r != null) { reply.writeInt(1); r.writeToParcel(reply, 0); } else reply.writeInt(0);
        return true;
      }
      case 2:
        // Mirrors the flag written by Proxy.sendMessage: a 0 means the caller passed null, and no
        // Message is read.
        sendMessage((data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null));
        reply.writeNoException();
        return true;
      case 3:
        // The listener arrives as a binder and is wrapped by IMessageListener.Stub.asInterface, so
        // a remote listener becomes a fresh Proxy on each call. removeMessageListener therefore
        // receives a different object for the same listener and can only match it through
        // asBinder().
        addMessageListener(IMessageListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 4:
        removeMessageListener(IMessageListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 5: {
        String r = getTitle();
        reply.writeNoException();
        reply.writeString(r);
        return true;
      }
      case 6:
        sendText(data.readString());
        reply.writeNoException();
        return true;
      case 7:
        // Booleans travel as ints, 1 for true and 0 for false; any nonzero value reads as true.
        setChatOpen(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 8: {
        boolean r = isActive();
        reply.writeNoException();
        reply.writeInt(r ? 1 : 0);
        return true;
      }
      case 9: {
        List<Message> r = getMessages();
        reply.writeNoException();
        // writeTypedList writes the size, then each Message. A null list is written as size -1 and
        // comes back from createTypedArrayList as null; an empty list comes back empty.
        reply.writeTypedList(r);
        return true;
      }
      }
      return true;
    }

    /**
     * Client side used when the service is in another process. It holds only the remote binder and
     * turns each method into one transact call with that method's code.
     */
    static class Proxy
      implements IChat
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

      public Contact getContact()
        throws RemoteException
      {
        // Each call takes two pooled parcels, d for the arguments and r for the reply. Both go
        // back to the pool in finally, even when transact or readException throws.
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChat");
          // Flags 0 make the call synchronous: the thread blocks until the service's onTransact
          // has written the reply. If the remote process has died, a RemoteException is thrown
          // here.
          this.remote.transact(1, d, r, 0);
          // Rethrows an exception that the service side wrote into the reply in place of
          // writeNoException, so the error reaches the caller before any result is read.
          r.readException();
          return (r.readInt() != 0 ? Contact.CREATOR.createFromParcel(r) : null);
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void sendMessage(Message message)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChat");
          // Writes the null flag before the Message so that case 2 of onTransact knows whether to
          // read one.
          if (message != null) { d.writeInt(1); message.writeToParcel(d, 0); } else d.writeInt(0);
          this.remote.transact(2, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void addMessageListener(IMessageListener listener)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChat");
          // A null listener is sent as a null binder, and asInterface turns it back into null on
          // the service side.
          d.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(3, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void removeMessageListener(IMessageListener listener)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChat");
          d.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(4, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public String getTitle()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChat");
          this.remote.transact(5, d, r, 0);
          r.readException();
          // The title is read after readException, from the same position in which the service
          // wrote it.
          return r.readString();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void sendText(String text)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChat");
          d.writeString(text);
          this.remote.transact(6, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public void setChatOpen(boolean open)
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChat");
          d.writeInt(open ? 1 : 0);
          this.remote.transact(7, d, r, 0);
          r.readException();
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public boolean isActive()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChat");
          this.remote.transact(8, d, r, 0);
          r.readException();
          return r.readInt() != 0;
        }
        finally
        {
          r.recycle();
          d.recycle();
        }
      }

      public List<Message> getMessages()
        throws RemoteException
      {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try
        {
          d.writeInterfaceToken("com.galtedex.wewe.services.aidl.IChat");
          this.remote.transact(9, d, r, 0);
          r.readException();
          // Builds a new ArrayList from the reply, with Message.CREATOR making each element, or
          // returns null if the service sent a null list.
          return r.createTypedArrayList(Message.CREATOR);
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
