/*
 * Defines a Binder IPC contract with two string queries, a session id and a user id, plus the
 * usual Stub and Proxy pair. A service subclasses Stub and implements both getters, while a client
 * turns an IBinder it received into a RemoteSSO through asInterface. For each call the proxy
 * writes the interface token into a request parcel and sends a numbered transaction. The stub's
 * onTransact checks the token, calls the matching getter, and writes an exception marker and then
 * the string, which the proxy reads back in that same order.
 */
package com.sina.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSSO extends IInterface {

  public String getSessionId() throws RemoteException;

  public String getUid() throws RemoteException;

  public static abstract class Stub extends Binder implements RemoteSSO {
    /**
     * This one string is both the token checked on every call and the key for the same-process
     * lookup, so client and service must agree on it exactly.
     */
    private static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";

    /**
     * Proxy sends these codes and onTransact switches on them; changing only one side routes a
     * call to the wrong getter or to the superclass.
     */
    static final int TRANSACTION_getSessionId = 1;

    static final int TRANSACTION_getUid = 2;

    /**
     * A null binder gives null. A binder that lives in this process and is registered under
     * DESCRIPTOR is returned as is, so calls skip parceling; any other binder is wrapped in a
     * Proxy.
     */
    public static RemoteSSO asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iInterface =
          binder.queryLocalInterface(DESCRIPTOR);
      if (iInterface != null && (iInterface instanceof RemoteSSO)) {
        return (RemoteSSO) iInterface;
      }
      return new Proxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_getSessionId:
        // Rejects a request whose leading token is not DESCRIPTOR before the getter runs.
        data.enforceInterface(DESCRIPTOR);
        String sessionid = getSessionId();
        // The no-exception marker must come before the string, because Proxy calls readException
        // before readString.
        reply.writeNoException();
        reply.writeString(sessionid);
        return true;
      case TRANSACTION_getUid:
        data.enforceInterface(DESCRIPTOR);
        String uid = getUid();
        reply.writeNoException();
        reply.writeString(uid);
        return true;
      default:
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static final class Proxy implements RemoteSSO {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final String getSessionId() throws android.os.RemoteException {
         Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
         try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(Stub.TRANSACTION_getSessionId, data, reply, 0);
          // Rethrows an exception recorded by the service side; only then is the string read,
          // matching the stub's write order.
          reply.readException();
          result = reply.readString();
         } finally {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
         }
         return result;
      }

      @Override
      public final String getUid() throws android.os.RemoteException {
         Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
         try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(Stub.TRANSACTION_getUid, data, reply, 0);
          reply.readException();
          result = reply.readString();
         } finally {
          reply.recycle();
          data.recycle();
         }
         return result;
      }
    }
  }
}
