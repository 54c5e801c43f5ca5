/*
 * Bound service that downloads books in the background. A client calls start or stop through the
 * IDownloadService binder and listens through IDownloadCallback objects it registers. start reuses
 * a book's saved DownloadTask or saves a new one, runs a DownloadThread for it, and keeps the
 * thread in threads under the book id. The thread reports back through downloadCallback, which
 * removes it and relays progress, finish and stop to every registered callback. threads and
 * callbacks each have their own lock, because binder calls and download threads reach them from
 * different threads.
 */
package com.jalbenex.realbird.ireader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.jalbenex.common.Logger;
import com.jalbenex.realbird.ireader.ETOApplication;
import com.jalbenex.realbird.ireader.download.DownloadThread;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.model.DownloadTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载服务: runs one DownloadThread per book and relays its results to the registered callbacks.
 */
public class DownloadService extends Service {
    private static final String TAG = "RealBird/Service";

    /**
     * One entry per book id, guarded by synchronizing on the map itself. An entry is removed by
     * onFinish of that same thread or cleared in onDestroy.
     */
    private final Map<Long, DownloadThread> threads = new HashMap<>();
    /**
     * Callbacks whose client process has died are dropped. A broadcast cannot run inside another,
     * so every dispatch holds this object's lock.
     */
    private final RemoteCallbackList<IDownloadCallback> callbacks = new RemoteCallbackList<>();

    private final IDownloadService.Stub binder = new IDownloadService.Stub() {
        @Override
        public void start(long bookId) throws RemoteException {
            // The whole check, create and start sequence holds the lock, so two start calls for
            // one book cannot both start a thread.
            synchronized (threads) {
                DownloadThread running = threads.get(bookId);
                // An alive thread makes this call do nothing; a thread still in the map after it
                // ended is replaced.
                if (running != null && running.isAlive()) {
                    Logger.i(TAG, "[DownloadService] BOOK<id:%d> already downloading.", bookId);
                    return;
                }
                BookDatabase database = ETOApplication.get(DownloadService.this).getBookDatabase();
                // A saved task is resumed as stored; a new one starts with status 1 and the
                // current time.
                DownloadTask task = database.readDownload(bookId);
                if (task == null) {
                    task = new DownloadTask();
                    task.setBookId(bookId);
                    task.setStatus(1);
                    task.setUpdateTime(System.currentTimeMillis());
                    // The saved task replaces the local one, so null below means saving failed.
                    task = database.saveDownload(task);
                }
                if (task == null) {
                    Logger.e(TAG, "[DownloadService] BOOK<id:%d> download task not saved.", bookId);
                    return;
                }
                // The thread gets the service as its context and reports only to downloadCallback,
                // never to clients directly.
                DownloadThread thread = new DownloadThread(DownloadService.this, task).addCallback(downloadCallback);
                threads.put(bookId, thread);
                // reported before the thread runs, so no result of it can come first
                dispatchStart(bookId, task.getWaiting());
                thread.start();
            }
        }

        @Override
        public void stop(long bookId) throws RemoteException {
            synchronized (threads) {
                DownloadThread thread = threads.get(bookId);
                if (thread != null) {
                    // the thread ends itself at its next check and reports through onFinish
                    thread.setCanceled(true);
                }
            }
        }

        @Override
        public void registerCallback(IDownloadCallback callback) throws RemoteException {
            // Null is ignored.
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(IDownloadCallback callback) throws RemoteException {
            // Null is ignored here as well.
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    private final DownloadThread.DownloadCallback downloadCallback = new DownloadThread.DownloadCallback() {
        @Override
        public void onFinish(long bookId, int status) {
            synchronized (threads) {
                // called on the download thread itself; a newer thread of the same book stays
                if (threads.get(bookId) == Thread.currentThread()) {
                    // Removing the entry lets the next start for this book create a new thread.
                    threads.remove(bookId);
                }
            }
            // 1 is a finished download; every other status leaves the task stopped
            if (status == 1) {
                // Clients hear onFinish only for status 1.
                dispatchFinish(bookId, status);
            } else {
                // Every other status reaches clients as onStop with the same status.
                dispatchStop(bookId, status);
            }
        }

        @Override
        public void onProgress(long bookId, int progress, int total) {
            // Runs on the download thread. The lock keeps this broadcast from overlapping one from
            // another thread.
            synchronized (callbacks) {
                // Returns the number of live callbacks; finishBroadcast must follow before the
                // next broadcast.
                int count = callbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        callbacks.getBroadcastItem(i).onProgress(bookId, progress, total);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                callbacks.finishBroadcast();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all of them share the one threads map.
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (threads) {
            for (DownloadThread thread : threads.values()) {
                // Threads are only flagged; onDestroy does not wait for them to end.
                thread.setCanceled(true);
            }
            // After clearing, onFinish calls from threads still winding down find no entry to
            // remove.
            threads.clear();
        }
        // Unregisters every callback and refuses later registrations, so later dispatches reach no
        // one.
        callbacks.kill();
        super.onDestroy();
    }

    /**
     * chapters is the task's waiting count, passed as the second argument of onStart.
     */
    private void dispatchStart(long bookId, int chapters) {
        synchronized (callbacks) {
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onStart(bookId, chapters);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Same broadcast pattern as dispatchStart, calling onFinish with the thread's status.
     */
    private void dispatchFinish(long bookId, int status) {
        synchronized (callbacks) {
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onFinish(bookId, status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Same broadcast pattern, calling onStop with whatever non-1 status the thread ended with.
     */
    private void dispatchStop(long bookId, int status) {
        synchronized (callbacks) {
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onStop(bookId, status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }
}
