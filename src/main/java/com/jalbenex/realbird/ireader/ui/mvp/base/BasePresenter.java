/*
 * Holds the view and the context, and takes the shared template manager, book database and reader
 * configuration from the application object so subclasses can use them inside background work.
 * Each Rx observer a subclass starts is registered through subscribe, and unsubscribe cancels all
 * of them together.
 */
package com.jalbenex.realbird.ireader.ui.mvp.base;

import android.content.Context;

import com.jalbenex.realbird.ireader.ETOApplication;
import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.reader.ReaderConfigure;
import com.jalbenex.realbird.reader.data.BookDatabase;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BasePresenter<T extends IMVPView> implements IPresenter {
    protected static final String TAG = "RealBird/APP";

    protected T view;
    protected Context context;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected BookDatabase bookDatabase;
    protected TemplateManager templateManager;
    protected ReaderConfigure readerConfigure;

    public BasePresenter(Context context, T t) {
        this.context = context;
        this.view = t;

        templateManager = ETOApplication.get(context).getTemplateManager();
        bookDatabase = ETOApplication.get(context).getBookDatabase();
        readerConfigure = ETOApplication.get(context).getReaderConfigure();
    }

    @Override
    public void subscribe(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    public void unsubscribe() {
        // clear disposes the registered observers but leaves the container usable, so the
        // presenter can start new requests after an unsubscribe.
        compositeDisposable.clear();
    }
}
