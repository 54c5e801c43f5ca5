/*
 * Handles source switching and source search for the reading screen by subscribing view callbacks
 * to observables built by a SourceRepository. The work runs on the io scheduler and results are
 * delivered on the main thread. Each operation tags its view callbacks with TYPE_SWITCH_SOURCE or
 * TYPE_SEARCH_SOURCE so the view can tell them apart.
 */
package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.content.Context;

import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.ireader.ui.mvp.ExceptionParser;
import com.jalbenex.realbird.ireader.ui.mvp.base.BasePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IReaderView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ReaderPresenter extends BasePresenter<IReaderView> {

    /**
     * search sources of this book
     */
    public static final int TYPE_SEARCH_SOURCE = 1;

    /**
     * switch to another source of this book
     */
    public static final int TYPE_SWITCH_SOURCE = 2;

    private SourceRepository repository;

    public ReaderPresenter(Context context, IReaderView view) {
        super(context, view);

        // Shares the inherited bookDatabase, readerConfigure and templateManager with this
        // presenter and is built once per presenter.
        repository = new SourceRepository(bookDatabase, readerConfigure, templateManager);
    }


    /**
     * 切换到书籍的其他来源
     */
    public void switchSource(ReaderBook readerBook, ReaderSource source) {
        DisposableObserver<ReaderBook> observer = new DisposableObserver<ReaderBook>() {
            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_SWITCH_SOURCE);
            }

            @Override
            public void onNext(ReaderBook book) {
                view.onSwitchSource(book);
                // Calling onComplete here sends onFinishLoad right after onSwitchSource. If the
                // repository's observable also completes, onFinishLoad is called a second time.
                onComplete();
            }

            @Override
            public void onError(Throwable e) {
                int tipMessage = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_SWITCH_SOURCE, tipMessage);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_SWITCH_SOURCE, false);
            }
        };
        repository.getSwitchSourceObservable(readerBook, source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);
    }

    public void searchSource(Keyword keyword, ReaderBook readerBook) {
        DisposableObserver<List<ReaderSource>> observer = new DisposableObserver<List<ReaderSource>>() {
            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_SEARCH_SOURCE);
            }

            @Override
            public void onNext(List<ReaderSource> list) {
                // Called once for each list the repository emits, so several lists can reach the
                // view before onFinishLoad.
                view.onSearchSource(list);
            }

            @Override
            public void onError(Throwable e) {
                int tipMessage = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_SEARCH_SOURCE, tipMessage);
            }

            @Override
            public void onComplete() {
                // The finish always reports a non-empty load, whatever the lists contained.
                view.onFinishLoad(TYPE_SEARCH_SOURCE, false);
            }
        };

        repository.getSearchObservable(keyword, readerBook)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);

    }
}
