/*
 * Defines a Binder IPC contract for starting and stopping a download keyed by a long book id, and
 * for registering and unregistering download callbacks. On the service side, Stub unpacks each
 * incoming Parcel in onTransact and dispatches to the abstract methods. On the caller side,
 * asInterface returns either the local object or a Proxy that packs each call into a Parcel and
 * sends it with transact. Both sides must agree on DESCRIPTOR and the transaction codes. When
 * transact returns false, a process-wide default implementation, settable once, receives the call
 * instead.
 */
package com.jalbenex.realbird.ireader.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
    void start(long bookId) throws RemoteException;
    void stop(long bookId) throws RemoteException;
    void registerCallback(IDownloadCallback callback) throws RemoteException;
    void unregisterCallback(IDownloadCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        /**
         * Proxy writes this as the interface token of every call, and onTransact checks it with
         * enforceInterface, so a Parcel from a different interface is rejected before any argument
         * is read.
         */
        private static final String DESCRIPTOR = "com.jalbenex.realbird.ireader.service.IDownloadService";
        /**
         * These codes are the wire identifiers shared by Proxy and onTransact; renumbering them
         * breaks callers built against the old numbers.
         */
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_stop = 2;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_unregisterCallback = 4;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder gives back the Stub itself, so calls
         * skip marshalling. Any other binder gets wrapped in a new Proxy.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IDownloadService) {
                    return ((IDownloadService) iin);
                }
                return new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    this.start(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    this.stop(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDownloadCallback _arg0;
                    // The callback arrives as a binder and is turned back into an
                    // IDownloadCallback, either a proxy to the caller's object or the object
                    // itself in-process; a null binder yields a null callback.
                    _arg0 = IDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDownloadCallback _arg0;
                    _arg0 = IDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Binder's built-in query for the interface name is answered with DESCRIPTOR and
                // needs no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side half: each method packs the token and arguments, sends them to mRemote, and
         * unpacks the reply.
         */
        private static class Proxy implements IDownloadService {
            private IBinder mRemote;

            /**
             * Static, so one fallback implementation is shared by every Proxy in the process.
             */
            public static IDownloadService sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void start(long bookId) throws RemoteException {
                // Both Parcels come from the platform pool; the finally block returns them even if
                // transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(bookId);
                    // Flag 0 makes this a two-way call that blocks until the service has written
                    // its reply.
                    boolean _status = mRemote.transact(IDownloadService.Stub.TRANSACTION_start, data, reply, 0);
                    // False means the remote side did not handle the code; with a default set, the
                    // call goes to it locally, and returning early skips reading an empty reply.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().start(bookId);
                        return;
                    }

                    // Rethrows on this side any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(long bookId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(bookId);
                    boolean _status = mRemote.transact(IDownloadService.Stub.TRANSACTION_stop, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stop(bookId);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IDownloadCallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback travels as a null binder, which the service side turns back
                    // into null.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(IDownloadService.Stub.TRANSACTION_registerCallback, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IDownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(IDownloadService.Stub.TRANSACTION_unregisterCallback, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterCallback(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The first non-null impl is stored and true is returned. A null impl before anything is
         * set returns false. Once set, any further call throws, even with null.
         */
        public static boolean setDefaultImpl(IDownloadService impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        public static IDownloadService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation whose methods all do nothing and whose asBinder is null; it can be passed to
     * setDefaultImpl as a fallback.
     */
    class Default implements IDownloadService {

        @Override
        public void start(long bookId) throws RemoteException {

        }

        @Override
        public void stop(long bookId) throws RemoteException {

        }

        @Override
        public void registerCallback(IDownloadCallback callback) throws RemoteException {

        }

        @Override
        public void unregisterCallback(IDownloadCallback callback) throws RemoteException {

        }

        public IBinder asBinder() {
            return null;
        }
    }
}
