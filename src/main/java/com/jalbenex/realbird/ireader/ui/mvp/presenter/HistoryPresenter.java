/*
 * Reads the reading history and removes entries from it, doing database and file work on the io
 * scheduler and reporting to IHistoryView on the main thread. Both removal paths delete a book's
 * local file, remove its history row, and then reload the whole history, so the view is redrawn
 * from the database rather than patched. Loading and removing both deliver results through
 * onReadHistory. onStartLoad, onLoadError and onFinishLoad tell them apart by TYPE_READ_HISTORY or
 * TYPE_REMOVE_HISTORY.
 */
package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.content.Context;

import com.jalbenex.common.exception.CommonException;
import com.jalbenex.common.utility.FileUtils;
import com.jalbenex.realbird.ireader.ui.mvp.ExceptionParser;
import com.jalbenex.realbird.ireader.ui.mvp.base.BasePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IHistoryView;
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

public class HistoryPresenter extends BasePresenter<IHistoryView> {

    /**
     * 加载读过的书籍
     */
    public static final int TYPE_READ_HISTORY = 0;

    /**
     * 删除历史记录
     */
    public static final int TYPE_REMOVE_HISTORY = 1;

    public HistoryPresenter(Context context, IHistoryView view) {
        super(context, view);
    }

    public void readHistory() {
        DisposableObserver<List<ReaderBook>> observer = new DisposableObserver<List<ReaderBook>>() {
            // Starts true, so a sequence that completes without any list is reported as empty.
            private boolean isEmpty = true;

            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_READ_HISTORY);
            }

            @Override
            public void onNext(List<ReaderBook> list) {
                isEmpty = list.isEmpty();
                view.onReadHistory(list);
            }

            @Override
            public void onError(Throwable e) {
                int tipMessage = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_READ_HISTORY, tipMessage);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_READ_HISTORY, isEmpty);
            }
        };
        // Emits exactly one list and then completes; an exception thrown by readHistory reaches
        // onError instead.
        Observable.create(new ObservableOnSubscribe<List<ReaderBook>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ReaderBook>> e) throws Exception {
                List<ReaderBook> list = bookDatabase.readHistory();
                e.onNext(list);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);
    }

    /**
     * remove history
     */
    public void removeHistory(final ReaderBook book) {
        DisposableObserver<List<ReaderBook>> observer = new DisposableObserver<List<ReaderBook>>() {
            private boolean isEmpty = true;

            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_REMOVE_HISTORY);
            }

            @Override
            public void onNext(List<ReaderBook> list) {
                isEmpty = list.isEmpty();
                view.onReadHistory(list);
            }

            @Override
            public void onError(Throwable e) {
                int tipMessage = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_REMOVE_HISTORY, tipMessage);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_REMOVE_HISTORY, isEmpty);
            }
        };
        Observable.just(book)
                .map(new Function<ReaderBook, List<ReaderBook>>() {
                    @Override
                    public List<ReaderBook> apply(ReaderBook book) throws Exception {

                        // The book's file, whose path is built from its md5 and local flag, is
                        // deleted before the history row. If removeHistory returns zero, the file
                        // is already gone when the error is reported.
                        FileUtils.delete(new File(readerConfigure.getBookPath(book.getMd5(), book.isLocal())));
                        // A positive row count means the entry was removed, and the reloaded
                        // history becomes the result; zero raises RESULT_HISTORY_DELETE_ERROR.
                        if (bookDatabase.removeHistory(book) > 0) {
                            return bookDatabase.readHistory();
                        } else {
                            throw new CommonException(Constants.RESULT_HISTORY_DELETE_ERROR, "delete history error");
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);
    }

    /**
     * remove history
     */
    public void removeHistory(List<ReaderBook> books) {
        DisposableObserver<List<ReaderBook>> observer = new DisposableObserver<List<ReaderBook>>() {
            // Holds the emptiness of the latest reloaded list. With an empty books argument no
            // list arrives, and the finish is reported as empty.
            private boolean isEmpty = true;

            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_REMOVE_HISTORY);
            }

            @Override
            public void onNext(List<ReaderBook> list) {
                isEmpty = list.isEmpty();
                view.onReadHistory(list);
            }

            @Override
            public void onError(Throwable e) {
                int tipMessage = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_REMOVE_HISTORY, tipMessage);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_REMOVE_HISTORY, isEmpty);
            }
        };
        // Each book is removed in turn, and the full history is reloaded after each one, so
        // onReadHistory fires once per book. Example: three books give three callbacks with
        // shrinking lists, then one onFinishLoad. A failed removal ends the sequence with onError;
        // books already processed stay removed and later ones are not touched.
        Observable.fromIterable(books)
                .map(new Function<ReaderBook, List<ReaderBook>>() {
                    @Override
                    public List<ReaderBook> apply(ReaderBook book) throws Exception {

                        FileUtils.delete(new File(readerConfigure.getBookPath(book.getMd5(), book.isLocal())));
                        if (bookDatabase.removeHistory(book) > 0) {
                            return bookDatabase.readHistory();

                        } else {
                            throw new CommonException(Constants.RESULT_HISTORY_DELETE_ERROR, "delete history error");
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);
    }


}
