/*
 * Drives the book detail screen. Each public method builds a DisposableObserver that reports to
 * the view, runs its work on the io scheduler and delivers results on the Android main thread. It
 * then registers the observer with the base class so unsubscribe can cancel it. Most methods look
 * the book up in the book database by title and author, then save a new row or update the existing
 * one. detail also crawls the book's page and records the result as one of its sources, while
 * switchSource and searchSource delegate to a SourceRepository. Failures pass through
 * ExceptionParser, so the view receives a string resource id together with the operation type.
 */
package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.common.Logger;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.realbird.ireader.crawler.Crawler;
import com.jalbenex.realbird.ireader.crawler.model.BookPath;
import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.ireader.ui.mvp.ExceptionParser;
import com.jalbenex.realbird.ireader.ui.mvp.base.BasePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IBookDetailView;
import com.jalbenex.realbird.ireader.ui.util.Constants;
import com.jalbenex.realbird.reader.data.updater.BookUpdater;
import com.jalbenex.realbird.reader.model.DownloadTask;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookDetailPresenter extends BasePresenter<IBookDetailView> {
    private static final String TAG = "RealBird/CRAWLER";

    private SourceRepository repository;

    /**
     * Operation types are passed back in onStartLoad, onFinishLoad and onLoadError so the view can
     * tell which request a callback belongs to. The two search types are not used inside this
     * class; callers of searchSource choose between them.
     */
    public static final int TYPE_ADD_BOOKSHELF = 1;
    public static final int TYPE_BEGIN_READ = 2;
    public static final int TYPE_SEARCH_SOURCE = 3;
    public static final int TYPE_SEARCH_SOURCE_AND_SHOW_DIALOG = 4;
    public static final int TYPE_SWITCH_SOURCE = 5;
    public static final int TYPE_DETAIL_OBTAIN = 6;
    public static final int TYPE_LOAD_BOOK_DATA = 7;

    public BookDetailPresenter(Context context, IBookDetailView iBookDetailView) {
        super(context, iBookDetailView);
        // The repository relies on the database, configuration and template manager that the
        // BasePresenter constructor has just filled in.
        repository = new SourceRepository(bookDatabase, readerConfigure, templateManager);
    }

    public void switchSource(final ReaderBook book, final ReaderSource source) {
        // onStart runs when the observer is subscribed, before the repository work begins, so the
        // view can show progress first.
        DisposableObserver<ReaderBook> disposableObserver = new DisposableObserver<ReaderBook>() {
            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_SWITCH_SOURCE);
            }

            @Override
            public void onNext(ReaderBook data) {
                view.onSwitchSource(data);

                onComplete();
            }

            @Override
            public void onError(Throwable e) {
                // The throwable is first reduced to a result code, then to a message id, for
                // example RESULT_CANCEL to R.string.result_cancel.
                int errMsg = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_SWITCH_SOURCE, errMsg);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_SWITCH_SOURCE, false);
            }
        };

        // The switch work runs on an io thread, and onSwitchSource is called on the main thread.
        repository.getSwitchSourceObservable(book, source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);

        // Registering the observer lets unsubscribe cancel the request and drop its pending view
        // callbacks.
        subscribe(disposableObserver);
    }

    /**
     * type is echoed unchanged to every view callback, so a caller can pass, for example,
     * TYPE_SEARCH_SOURCE_AND_SHOW_DIALOG and let the view decide what to do with the list.
     */
    public void searchSource(final Keyword keyword, final ReaderBook book, final int type) {
        DisposableObserver<List<ReaderSource>> disposableObserver = new DisposableObserver<List<ReaderSource>>() {
            @Override
            protected void onStart() {
                view.onStartLoad(type);

                Logger.i("searchdebug", "onStart");
            }

            @Override
            public void onNext(List<ReaderSource> data) {
                view.onSearchSource(data, type);

                // A null list is logged with size -1 so it can be told apart from an empty one.
                Logger.i("searchdebug", "searchSource onNext, data size: %d", data == null ? -1 : data.size());
            }

            @Override
            public void onError(Throwable e) {
                int errMsg = ExceptionParser.parseMessage(e);
                view.onLoadError(type, errMsg);

                Logger.i("searchdebug", "onError");
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(type, false);

                Logger.i("searchdebug", "onComplete");
            }
        };

        repository.getSearchObservable(keyword, book)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);

        subscribe(disposableObserver);
    }

    /**
     * Refreshes a book from its web page and stores what was found, both as one of its sources and
     * in its book row. The refreshed book is then passed to the view.
     */
    public void detail(ReaderBook book) {
        DisposableObserver<ReaderBook> disposableObserver = new DisposableObserver<ReaderBook>() {
            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_DETAIL_OBTAIN);
            }

            @Override
            public void onNext(ReaderBook data) {
                view.onDetail(data);
            }

            @Override
            public void onError(Throwable e) {
                int errMsg = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_DETAIL_OBTAIN, errMsg);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_DETAIL_OBTAIN, false);
            }
        };

        Observable.just(book)
                .map(new Function<ReaderBook, ReaderBook>() {
                    @Override
                    public ReaderBook apply(ReaderBook readerBook) throws Exception {
                        // The template lookup and the crawl both happen inside map. They run on
                        // the io thread, and any exception they throw reaches onError.
                        BookPath bookPath = templateManager.getBookPath(readerBook.getDomain());
                        ReaderBook newBook = Crawler.detail(bookPath, readerBook.getLink(), readerBook);

                        List<ReaderSource> sources = newBook.getSources();
                        ReaderSource source = null;
                        // A missing source list is treated as empty, which leads to the new-source
                        // branch below.
                        if (sources == null) {
                            sources = new ArrayList<>();
                        }

                        // The source to update is the one whose domain matches the book's current
                        // domain; if the book has no domain, no match is tried. Example: a crawled
                        // book on domain X with sources for X and Y reuses the X entry, keeping
                        // its fields.
                        if (sources.size() > 0
                                && !TextUtils.isEmpty(newBook.getDomain())) {
                            for (ReaderSource s : sources) {
                                if (s.getDomain().equals(newBook.getDomain())) {
                                    source = s;
                                    break;
                                }
                            }
                        }
                        // When nothing matches, a new source is built from the crawled book's id,
                        // domain, link and source name.
                        if (source == null) {
                            source = new ReaderSource();
                            source.setBookId(newBook.getId());
                            source.setDomain(newBook.getDomain());
                            source.setLink(newBook.getLink());
                            source.setName(newBook.getSource());
                        }

                        // Empty crawled values do not overwrite what the source already holds. The
                        // refresh time and chapter count are set every time.
                        if (!TextUtils.isEmpty(newBook.getLastChapter())) {
                            source.setLastChapter(newBook.getLastChapter());
                        }
                        if (!TextUtils.isEmpty(newBook.getUpdateTime())) {
                            source.setUpdateTime(newBook.getUpdateTime());
                        }
                        source.setRefreshTime(System.currentTimeMillis());
                        source.setChapterCount(newBook.getChapterCount());

                        bookDatabase.saveSource(source);

                        // The book row receives the same last chapter, update time and chapter
                        // count, with the update flag set to true. Both saveSource and updateBook
                        // finish before the view sees the book.
                        BookUpdater bookUpdater = new BookUpdater.Builder(newBook.getId())
                                .addLastChapter(newBook.getLastChapter())
                                .addUpdateTime(newBook.getUpdateTime())
                                .addUpdate(true)
                                .addChapterCount(newBook.getChapterCount())
                                .build();
                        bookDatabase.updateBook(bookUpdater);

                        // onDetail receives the crawled book, not the one passed in.
                        return newBook;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);

        subscribe(disposableObserver);
    }

    /**
     * Finds the book by title and author, stores it if it is not there yet, and attaches its saved
     * sources. This observer has no onStart, so the view gets no onStartLoad for
     * TYPE_LOAD_BOOK_DATA.
     */
    public void loadBookData(ReaderBook book) {
        DisposableObserver<ReaderBook> disposableObserver = new DisposableObserver<ReaderBook>() {
            @Override
            public void onNext(ReaderBook data) {
                view.onLoadBookData(data);
            }

            @Override
            public void onError(Throwable e) {
                int errMsg = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_LOAD_BOOK_DATA, errMsg);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_LOAD_BOOK_DATA, false);
            }
        };

        Observable.just(book)
                .map(new Function<ReaderBook, ReaderBook>() {
                    @Override
                    public ReaderBook apply(ReaderBook readerBook) throws Exception {

                        ReaderBook newbook = null;
                        newbook = bookDatabase.readBook(readerBook.getTitle(), readerBook.getAuthor(), false);
                        if (newbook == null) {
                            // From here on the code uses whatever saveBook returns, including its
                            // id for the source lookup.
                            newbook = bookDatabase.saveBook(readerBook);
                        }
                        // A book without a domain is returned without sources, with its source
                        // fields as read from the database.
                        if (!TextUtils.isEmpty(newbook.getDomain())) {
                            List<ReaderSource> sources = bookDatabase.readerSources(newbook.getId());
                            if (sources != null && sources.size() > 0) {
                                // The loop does not stop at the first match. If several sources
                                // share the book's domain, the name, link, last chapter and update
                                // time of the last one win.
                                for (ReaderSource s : sources) {
                                    if (s.getDomain().equals(newbook.getDomain())) {
                                        newbook.setSource(s.getName());
                                        newbook.setLink(s.getLink());
                                        newbook.setLastChapter(s.getLastChapter());
                                        newbook.setUpdateTime(s.getUpdateTime());
                                    }
                                }
                            }
                            // The list is attached even when no source matched, and it may be
                            // null.
                            newbook.setSources(sources);
                        }
                        return newbook;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);

        subscribe(disposableObserver);
    }

    /**
     * check book is exist in database.
     * if yes, update its last read time and return it, or add this to database and return it.
     */
    public void beginReadBook(ReaderBook book) {
        // This observer also has no onStart, so the view is not told the read has started.
        DisposableObserver<ReaderBook> disposableObserver = new DisposableObserver<ReaderBook>() {
            @Override
            public void onNext(ReaderBook data) {
                view.onReadBook(data);
            }

            @Override
            public void onError(Throwable e) {
                int errMsg = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_BEGIN_READ, errMsg);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_BEGIN_READ, false);
            }
        };

        Observable.just(book)
                .map(new Function<ReaderBook, ReaderBook>() {
                    @Override
                    public ReaderBook apply(ReaderBook readerBook) throws Exception {
                        ReaderBook newBook = bookDatabase.readBook(readerBook.getTitle(), readerBook.getAuthor(), false);
                        if (newBook == null) {
                            // A book first stored from here is not on the bookshelf, and its
                            // last-read time is set to now.
                            readerBook.setBookshelf(false);
                            readerBook.setLastRead(System.currentTimeMillis());
                            newBook = bookDatabase.saveBook(readerBook);
                        } else {
                            // An existing row only gets its last-read time changed; the other
                            // fields of the passed book are not written. The result of updateBook
                            // replaces newBook, so a null there leads to the error below.
                            newBook = bookDatabase.updateBook(new BookUpdater.Builder(newBook.getId())
                                    .addLastRead(System.currentTimeMillis())
                                    .build());
                        }

                        // A null from saveBook or updateBook becomes a CommonException with
                        // RESULT_UNKNOWN_ERROR, which the view receives as
                        // R.string.result_unknown_error.
                        if (newBook == null) {
                            throw new CommonException(Constants.RESULT_UNKNOWN_ERROR, "add book to database error.");
                        }

                        return newBook;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);

        subscribe(disposableObserver);
    }

    /**
     * Puts the book on the bookshelf, storing it first if needed, and makes sure it has a download
     * task record.
     */
    public void addBookshelf(final ReaderBook book) {
        DisposableObserver<ReaderBook> disposableObserver = new DisposableObserver<ReaderBook>() {
            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_ADD_BOOKSHELF);
            }

            @Override
            public void onNext(ReaderBook data) {
                view.onAddBookshelf(data);
            }

            @Override
            public void onError(Throwable e) {
                int errMsg = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_ADD_BOOKSHELF, errMsg);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_ADD_BOOKSHELF, false);
            }
        };

        Observable.just(book)
                .map(new Function<ReaderBook, ReaderBook>() {
                    @Override
                    public ReaderBook apply(ReaderBook readerBook) throws Exception {
                        ReaderBook newBook = bookDatabase.readBook(readerBook.getTitle(), readerBook.getAuthor(), false);
                        // There are three cases. A new book is saved with the bookshelf flag set
                        // and its bookshelf and last-read times set to the same moment. A book
                        // already on the bookshelf fails with RESULT_BOOKSHELF_EXISTS, which the
                        // view gets as R.string.dialog_bookshelf_exist. A stored book not yet on
                        // the bookshelf gets the flag and a bookshelf time, and keeps its
                        // last-read time.
                        if (newBook == null) {
                            long curTime = System.currentTimeMillis();
                            readerBook.setBookshelf(true);
                            readerBook.setBookshelfTime(curTime);
                            readerBook.setLastRead(curTime);
                            newBook = bookDatabase.saveBook(readerBook);
                        } else if (newBook.isBookshelf()){
                            throw new CommonException(Constants.RESULT_BOOKSHELF_EXISTS, "Already exists in the database.");
                        } else {
                            BookUpdater bookUpdater = new BookUpdater.Builder(newBook.getId())
                                    .addBookshelfTime(System.currentTimeMillis())
                                    .addBookshelf(true)
                                    .build();
                            newBook = bookDatabase.updateBook(bookUpdater);
                        }

                        // This null guard works the same way as the one in beginReadBook.
                        if (newBook == null) {
                            throw new CommonException(Constants.RESULT_UNKNOWN_ERROR, "add book to database error.");
                        }

                        // A download task is created only when the book has none, so a book that
                        // already has a task keeps it unchanged.
                        DownloadTask downloadTask = bookDatabase.readDownload(newBook.getId());
                        if (downloadTask == null) {
                            downloadTask = new DownloadTask();
                            downloadTask.setBookId(newBook.getId());
                            downloadTask.setUpdateTime(System.currentTimeMillis());
                            downloadTask.setStatus(2);
                            bookDatabase.saveDownload(downloadTask);
                        }

                        return newBook;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);

        subscribe(disposableObserver);
    }
}
