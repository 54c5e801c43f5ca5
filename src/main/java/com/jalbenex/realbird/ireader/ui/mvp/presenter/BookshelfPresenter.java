/*
 * Loads, deletes and updates bookshelf books for a bookshelf view, using the same pattern as the
 * other presenters. Each method creates an observer that reports to the view with one of the TYPE_
 * codes, runs its work on the io scheduler and delivers callbacks on the main thread. The observer
 * is registered with the base class so unsubscribe can cancel it. On success, refreshBookshelf and
 * deleteBooks both end by passing the stored bookshelf list from readBookshelf to
 * onRefreshBookshelf.
 */
package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.content.Context;

import com.jalbenex.common.Logger;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.common.utility.FileUtils;
import com.jalbenex.realbird.ireader.ui.mvp.ExceptionParser;
import com.jalbenex.realbird.ireader.ui.mvp.base.BasePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IBookshelfView;
import com.jalbenex.realbird.ireader.ui.util.Constants;
import com.jalbenex.realbird.reader.model.ReaderBook;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class BookshelfPresenter extends BasePresenter<IBookshelfView> {
    private static final String TAG = "RealBird/APP";

    /**
     * Operation types echoed to the view callbacks so it can tell the four requests apart.
     */
    public static final int TYPE_REFRESH = 0x01;
    public static final int TYPE_READ = 0x02;
    public static final int TYPE_UPDATE = 0x03;
    public static final int TYPE_DELETE = 0x04;

    public BookshelfPresenter(Context context, IBookshelfView bookshelfView) {
        super(context, bookshelfView);
    }

    public void refreshBookshelf() {
        Logger.i(TAG, "bookshelf fragment read bookshelf!!!");
        DisposableObserver<List<ReaderBook>> disposableObserver = new DisposableObserver<List<ReaderBook>>() {
            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_REFRESH);
            }

            @Override
            public void onNext(List<ReaderBook> data) {
                view.onRefreshBookshelf(data);

                // The source below emits one list and never completes, so onNext ends the load
                // itself. Without this call the view would not get onFinishLoad for TYPE_REFRESH.
                onComplete();
            }

            @Override
            public void onError(Throwable e) {
                int errMsg = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_REFRESH, errMsg);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_REFRESH, false);
            }
        };

        // Observable.create defers the database read until subscription, so the read runs on the
        // io thread. Observable.just would read on the caller's thread, because its argument is
        // evaluated at once.
        Observable.create(new ObservableOnSubscribe<List<ReaderBook>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ReaderBook>> e) throws Exception {
                e.onNext(bookDatabase.readBookshelf());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);

        subscribe(disposableObserver);
    }

    /**
     * For each book, deletes the file at the path readerConfigure derives from the book's md5 and
     * local flag, then removes its database row. Finally it rereads the bookshelf for the view.
     */
    public void deleteBooks(List<ReaderBook> books) {
        DisposableObserver<List<ReaderBook>> disposableObserver = new DisposableObserver<List<ReaderBook>>() {
            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_DELETE);
            }

            @Override
            public void onNext(List<ReaderBook> data) {
                view.onRefreshBookshelf(data);
            }

            @Override
            public void onError(Throwable e) {
                int errMsg = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_DELETE, errMsg);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_DELETE, false);
            }
        };

        Observable.just(books)
                .map(new Function<List<ReaderBook>, List<ReaderBook>>() {
                    @Override
                    public List<ReaderBook> apply(List<ReaderBook> readerBooks) throws Exception {
                        for (int i = 0; i < readerBooks.size(); ++i) {
                            ReaderBook book = readerBooks.get(i);

                            String filepath = readerConfigure.getBookPath(book.getMd5(), book.isLocal());
                            FileUtils.delete(new File(filepath));

                            // A removal count of zero or less stops the loop with
                            // RESULT_BOOKSHELF_DELETE_ERROR, which the view gets as
                            // R.string.dialog_bookshelf_delete_failed, and no refreshed list is
                            // sent. Example: with three books and a failure on the second, the
                            // first is gone from disk and database, the second's file is already
                            // deleted, and the third is untouched.
                            if (bookDatabase.removeBook(book.getId()) <= 0) {
                                throw new CommonException(Constants.RESULT_BOOKSHELF_DELETE_ERROR, "delete bookshelf error");
                            }
                        }

                        // An empty list skips the loop and only rereads the bookshelf.
                        return bookDatabase.readBookshelf();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);

        subscribe(disposableObserver);
    }

    public void updateBookshelf(ReaderBook book) {
        DisposableObserver<Boolean> disposableObserver = new DisposableObserver<Boolean>() {
            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_UPDATE);
            }

            @Override
            public void onNext(Boolean data) {

                onComplete();
            }

            @Override
            public void onError(Throwable e) {
                int errMsg = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_UPDATE, errMsg);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_UPDATE, false);
            }
        };

        Observable.just(book)
                .map(new Function<ReaderBook, Boolean>() {
                    @Override
                    public Boolean apply(ReaderBook readerBook) throws Exception {

                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);

        subscribe(disposableObserver);
    }
}
