/*
 * Binder callback contract through which download events cross a process boundary: a start with a
 * chapter count, a finish or stop with a status, and progress as progress and total. On the
 * sending side, Proxy writes the interface token, then the long book id, then the ints in argument
 * order, and makes a blocking transact. On the receiving side, Stub.onTransact checks the token,
 * reads the values back in the same order and calls the abstract method. asInterface decides which
 * side a caller gets. setDefaultImpl registers one process-wide fallback that a Proxy calls when
 * the receiver does not handle a code.
 */
package com.jalbenex.realbird.ireader.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which the download service reports to its clients. Stub receives the
 * calls on the client side, and Proxy packs them into Parcels on the service side.
 */
public interface IDownloadCallback extends IInterface {
    /**
     * Called once per download with the number of chapters to fetch.
     */
    void onStart(long bookId, int chapters) throws RemoteException;
    void onFinish(long bookId, int status) throws RemoteException;
    void onStop(long bookId, int status) throws RemoteException;
    /**
     * progress and total are forwarded unchanged; nothing here checks that progress stays within
     * total.
     */
    void onProgress(long bookId, int progress, int total) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadCallback {
        /**
         * Written first into every Parcel and checked by enforceInterface, so both processes must
         * build this interface with the same string or the receiving call throws a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.jalbenex.realbird.ireader.service.IDownloadCallback";
        /**
         * Codes are shared by Proxy and onTransact, starting at 1, which is
         * IBinder.FIRST_CALL_TRANSACTION; renumbering only one side would route calls to the wrong
         * method.
         */
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onFinish = 2;
        static final int TRANSACTION_onStop = 3;
        static final int TRANSACTION_onProgress = 4;

        public Stub() {
            // Registers this object as the local interface, so queryLocalInterface in the same
            // process returns it and calls skip parceling altogether.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // In the same process this finds the Stub itself and calls become plain Java
                // calls; a binder from another process yields null here and gets wrapped in a
                // Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IDownloadCallback) {
                    return ((IDownloadCallback) iin);
                }
                return new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onStart: {
                    // The token is checked before anything is read, and the reads then follow
                    // Proxy's write order (long, then int), since a Parcel carries no field names.
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onStart(_arg0, _arg1);
                    // An empty success marker, so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onFinish(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStop: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onStop(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    // The second int is total, matching Proxy.onProgress, which writes progress
                    // before total.
                    _arg2 = data.readInt();
                    this.onProgress(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Answers a descriptor query with the token string, without calling any callback.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Codes this interface does not define go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDownloadCallback {
            /**
             * Every call on this Proxy goes through this binder.
             */
            private IBinder mRemote;

            /**
             * Static, so one fallback serves every Proxy in the process; it is only assigned
             * through setDefaultImpl.
             */
            public static IDownloadCallback sDefaultImpl;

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
            public void onStart(long bookId, int chapters) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(bookId);
                    data.writeInt(chapters);
                    // Flags 0 make a two-way call: the caller blocks until the receiver's onStart
                    // has returned and the reply has been filled.
                    boolean _status = mRemote.transact(IDownloadCallback.Stub.TRANSACTION_onStart, data, reply, 0);
                    // transact returns false when the receiver does not handle the code; in that
                    // case a registered default handles the call locally and the reply is never
                    // read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStart(bookId, chapters);
                        return;
                    }
                    // Rethrows here any exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    // Runs on every path, including the early return and a thrown RemoteException,
                    // so both pooled Parcels are always given back.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinish(long bookId, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(bookId);
                    data.writeInt(status);
                    boolean _status = mRemote.transact(IDownloadCallback.Stub.TRANSACTION_onFinish, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFinish(bookId, status);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStop(long bookId, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(bookId);
                    data.writeInt(status);
                    boolean _status = mRemote.transact(IDownloadCallback.Stub.TRANSACTION_onStop, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStop(bookId, status);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(long bookId, int progress, int total) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(bookId);
                    data.writeInt(progress);
                    data.writeInt(total);
                    // Same pattern as the other calls, with one more int: the order is book id,
                    // progress, total.
                    boolean _status = mRemote.transact(IDownloadCallback.Stub.TRANSACTION_onProgress, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgress(bookId, progress, total);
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
         * Accepts only the first non-null impl and returns true. Any later call throws, even with
         * null. A null passed before anything is set returns false and changes nothing; for
         * example setDefaultImpl(null) returns false, then setDefaultImpl(x) returns true, then
         * setDefaultImpl(y) throws.
         */
        public static boolean setDefaultImpl(IDownloadCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        public static IDownloadCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation: each callback ignores its arguments, and asBinder returns null, so
     * it has no binder that could be sent to another process.
     */
    class Default implements IDownloadCallback {

        @Override
        public void onStart(long bookId, int chapters) throws RemoteException {

        }

        @Override
        public void onFinish(long bookId, int status) throws RemoteException {

        }

        @Override
        public void onStop(long bookId, int status) throws RemoteException {

        }

        @Override
        public void onProgress(long bookId, int progress, int total) throws RemoteException {

        }

        public IBinder asBinder() {
            return null;
        }
    }
}
