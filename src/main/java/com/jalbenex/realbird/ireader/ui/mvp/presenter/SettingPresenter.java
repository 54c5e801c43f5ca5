/*
 * Frees cached book storage in the background and reports how many bytes were removed. With an
 * empty bookshelf, every entry in the local and remote book directories is deleted. Otherwise,
 * only entries whose name matches no shelf book's MD5 are deleted. The total is delivered once on
 * the main thread, where the observer passes it to the view and then finishes the load.
 */
package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.content.Context;

import com.jalbenex.common.utility.FileUtils;
import com.jalbenex.realbird.ireader.ui.mvp.ExceptionParser;
import com.jalbenex.realbird.ireader.ui.mvp.base.BasePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.ISettingView;
import com.jalbenex.realbird.reader.model.ReaderBook;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingPresenter extends BasePresenter<ISettingView> {

    /**
     * Load type passed to every view callback of cleanStorage.
     */
    public static final int TYPE_CLEAN_STORAGE = 0;

    public SettingPresenter(Context context, ISettingView view) {
        super(context, view);
    }

    public void cleanStorage() {
        DisposableObserver<Long> observer = new DisposableObserver<Long>() {
            private boolean isEmpty = false;
            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_CLEAN_STORAGE);
            }

            @Override
            public void onNext(Long value) {
                // Nothing freed, null or 0, is reported to onFinishLoad as an empty result.
                isEmpty = value == null || value == 0;
                view.onCleanStorage(value);
            }

            @Override
            public void onError(Throwable e) {
                int contentRes = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_CLEAN_STORAGE, contentRes);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_CLEAN_STORAGE, isEmpty);
            }
        };
        // Runs on an io thread. On success it emits exactly one byte total and then completes, so
        // the view sees onCleanStorage before onFinishLoad.
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                List<ReaderBook> books = bookDatabase.readBookshelf();
                File localBookDir = new File(readerConfigure.getLocalBookPath());
                File onlineBookDir = new File(readerConfigure.getRemoteBookPath());
                long size = 0;
                // With no shelf books to protect, both directories are emptied outright.
                if(books == null || books.size() == 0) {
                    // listFiles returns null for a missing or unreadable directory, and that case
                    // is treated as having nothing to delete.
                    File[] onlineBookFiles = onlineBookDir.listFiles();
                    if (onlineBookFiles != null && onlineBookFiles.length > 0) {
                        for(File bookFile : onlineBookFiles) {
                            // Each size is read before its delete, while the entry still exists:
                            // two files of 100 and 300 bytes give a total of 400.
                            size += FileUtils.size(bookFile);
                            FileUtils.delete(bookFile);
                        }
                    }
                    File[] localBookFiles = localBookDir.listFiles();
                    if (localBookFiles != null && localBookFiles.length > 0) {
                        for(File bookFile : localBookFiles) {
                            size += FileUtils.size(bookFile);
                            FileUtils.delete(bookFile);
                        }
                    }
                } else {
                    // Both directories are pooled so a single pass checks every entry against the
                    // shelf.
                    List<File> files = new ArrayList<>();
                    File[] localBookFiles = localBookDir.listFiles();
                    if (localBookFiles != null && localBookFiles.length > 0) {
                        files.addAll(Arrays.asList(localBookFiles));
                    }
                    File[] onlineBookFiles = onlineBookDir.listFiles();
                    if (onlineBookFiles != null && onlineBookFiles.length > 0) {
                        files.addAll(Arrays.asList(onlineBookFiles));
                    }
                    List<String> md5s = new ArrayList<>();
                    for(ReaderBook book : books) {
                        md5s.add(book.getMd5());
                    }
                    for(File bookFile : files) {
                        // An entry survives only if its name exactly equals some shelf book's MD5.
                        // Any other name is counted and deleted.
                        if(!md5s.contains(bookFile.getName())) {
                            size += FileUtils.size(bookFile);
                            FileUtils.delete(bookFile);
                        }
                    }
                }
                emitter.onNext(size);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);
    }
}
