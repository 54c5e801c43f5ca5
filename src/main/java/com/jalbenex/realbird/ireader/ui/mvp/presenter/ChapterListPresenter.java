/*
 * Loads a book's chapter list and records that a book was opened, doing the work on the RxJava io
 * scheduler and sending results to the IChapterListView on the Android main thread. Chapters are
 * taken from database rows first, then from a cached JSON file, then from the crawler. Both local
 * stores are skipped when the caller forces a reload or the book's ReaderSource is due for a
 * refresh. A non-empty crawled list is written back to the cache file, and also to the database
 * when the book already has stored rows, so later loads can stay local. Each observer is passed to
 * the base presenter's subscribe after its chain starts.
 */
package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalbenex.common.Logger;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.common.utility.FileUtils;
import com.jalbenex.realbird.ireader.crawler.Crawler;
import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.ireader.model.ModelBuilder;
import com.jalbenex.realbird.ireader.ui.mvp.ExceptionParser;
import com.jalbenex.realbird.ireader.ui.mvp.base.BasePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IChapterListView;
import com.jalbenex.realbird.ireader.ui.util.Constants;
import com.jalbenex.realbird.reader.ReaderUtils;
import com.jalbenex.realbird.reader.data.updater.BookUpdater;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;
import com.jalbenex.realbird.reader.model.ReaderSource;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class ChapterListPresenter extends BasePresenter<IChapterListView> {

    /**
     * 加载章节列表
     */
    public static final int TYPE_LOAD_CHAPTER = 1;


    /**
     * Lenient so that reading the cached chapter file accepts JSON that strict parsing would
     * reject; the same instance writes the cache after a crawl.
     */
    private Gson gson = new GsonBuilder().setLenient().create();

    public ChapterListPresenter(Context context, IChapterListView view) {
        super(context, view);
    }

    /**
     * 加载章节列表
     */
    public void loadChapters(ReaderBook book, final boolean force) {

        // Records whether the delivered list was empty so onComplete can pass that flag to
        // onFinishLoad. onStart runs when subscribe is called, before the io work begins.
        DisposableObserver<List<Chapter>> observer = new DisposableObserver<List<Chapter>>() {
            private boolean isEmpty = false;

            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_LOAD_CHAPTER);
            }

            @Override
            public void onNext(List<Chapter> list) {
                Logger.i("RealBird/APP", "chapter result: %d", list.size());
                // An empty list is still handed to onLoadChapters; the flag only changes what
                // onFinishLoad reports.
                isEmpty = list.size() == 0;
                view.onLoadChapters(list);
            }

            @Override
            public void onError(Throwable e) {
                Logger.i("RealBird/APP", "chapter error: %s", e.getMessage());
                // The exception is first reduced to a result code, and the tip message is looked
                // up from that code rather than from the exception.
                int code = ExceptionParser.parse(e);
                int tipMessage = ExceptionParser.parseMessage(code);
                view.onLoadError(TYPE_LOAD_CHAPTER, tipMessage);
            }

            @Override
            public void onComplete() {
                Logger.i("RealBird/APP", "search complete");
                view.onFinishLoad(TYPE_LOAD_CHAPTER, isEmpty);
            }
        };

        Observable.just(book)
                .map(new Function<ReaderBook, List<Chapter>>() {
                    @Override
                    public List<Chapter> apply(ReaderBook book) throws Exception {
                        /**
                         * 获取 ReaderSource 的更新时间
                         */
                        ReaderSource source = bookDatabase.readerSource(book.getId(), book.getDomain());

                        /**
                         * 章节缓存文件，如果本地中有缓存，尝试从本地加载
                         */
                        File chapterFile = new File(readerConfigure.getRemoteContents(book.getMd5()));

                        /**
                         * 没有数据库没有缓存文件，尝试从网络加载
                         */
                        List<Chapter> list = null;
                        // Refresh is checked here and again after local loading. When it holds,
                        // list stays null, so the crawl below is always taken.
                        if (force || ReaderUtils.isReaderSourceNeedRefresh(source.getRefreshTime())) {
                            // 强制加载文件
                        } else {
                            // 先尝试从数据库加载
                            List<ReaderChapter> storedChapters = bookDatabase.readerChapter(book.getId());
                            // A null or empty database result falls back to the cached file. If
                            // the file is missing, list stays null, which also sends control to
                            // the crawler.
                            if (storedChapters == null || storedChapters.size() == 0) {
                                if (chapterFile.exists()) {
                                    FileReader reader = new FileReader(chapterFile);
                                    // The reader is closed in finally, so a parse failure still
                                    // releases the file before the exception reaches onError.
                                    try {
                                        list = gson.fromJson(reader,
                                                new TypeToken<List<Chapter>>() {
                                                }.getType());
                                    } finally {
                                        reader.close();
                                    }
                                }
                            } else {
                                // Only domain, title and link are copied from each stored row into
                                // the Chapter.
                                list = new ArrayList<>(storedChapters.size());
                                for (ReaderChapter readerChapter : storedChapters) {
                                    Chapter chapter = new Chapter();
                                    chapter.domain = readerChapter.getDomain();
                                    chapter.title = readerChapter.getTitle();
                                    chapter.link = readerChapter.getLink();
                                    list.add(chapter);
                                }
                            }
                        }

                        // Crawls when nothing local was found, the local list was empty, or a
                        // reload was forced or due. Example: with force false, no refresh due and
                        // three database rows, list holds three chapters and the crawler is
                        // skipped.
                        if (list == null || list.size() == 0 || force || ReaderUtils.isReaderSourceNeedRefresh(source.getRefreshTime())) {
                            // If the crawler returns null, RxJava rejects map's null result and
                            // signals onError with a NullPointerException. An empty list is
                            // returned and shown as an empty load.
                            list = Crawler.chapters(templateManager.getBookPath(book.getDomain()), book.getLink());

                            // Only a non-empty crawl result touches the cache file and the
                            // database, so an empty crawl leaves the earlier cache in place.
                            if ((list != null) && (list.size() > 0)) {
                                chapterFile.deleteOnExit();
                                FileUtils.write(chapterFile, gson.toJson(list, new TypeToken<List<Chapter>>() {
                                }.getType()));

                                // Rows are rewritten only when the database already holds chapters
                                // for this book; with none stored, the crawl updates just the
                                // cache file. The fetched list is cleared and refilled with
                                // indexes 0, 1, 2 … in crawl order before saveChapter.
                                List<ReaderChapter> storedChapters = bookDatabase.readerChapter(book.getId());
                                if (storedChapters != null && storedChapters.size() > 0) {
                                    storedChapters.clear();
                                    int idx = 0;
                                    for (Chapter chapter : list) {
                                        ReaderChapter readerChapter = ModelBuilder.buildReaderChapter(book.getId(), idx++, book.getDomain(), chapter);
                                        storedChapters.add(readerChapter);
                                    }
                                    bookDatabase.saveChapter(storedChapters);
                                }
                                // end save ReaderChapter list
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);

    }


    /**
     * Looks the book up by title and author. A new book is saved off the bookshelf with lastRead
     * set to now; an existing one only has lastRead updated through a BookUpdater. The stored copy
     * is what reaches onReadBook.
     */
    public void readBook(ReaderBook book) {
        DisposableObserver<ReaderBook> observer = new DisposableObserver<ReaderBook>() {
            @Override
            public void onNext(ReaderBook book) {
                view.onReadBook(book);
                // onComplete is empty below, so this call adds nothing after the view callback.
                onComplete();
            }

            @Override
            public void onError(Throwable e) {
                int code = ExceptionParser.parse(e);
                int tipMessage = ExceptionParser.parseMessage(e);
                view.onLoadError(code, tipMessage);
            }

            @Override
            public void onComplete() {

            }
        };

        Observable.just(book)
                .map(new Function<ReaderBook, ReaderBook>() {
                    @Override
                    public ReaderBook apply(ReaderBook book) throws Exception {
                        ReaderBook storedBook = bookDatabase.readBook(book.getTitle(), book.getAuthor(), false);
                        if (storedBook == null) {
                            book.setBookshelf(false);
                            book.setLastRead(System.currentTimeMillis());
                            storedBook = bookDatabase.saveBook(book);
                        } else {
                            BookUpdater updater = new BookUpdater.Builder(storedBook.getId())
                                    .addLastRead(System.currentTimeMillis())
                                    .build();
                            storedBook = bookDatabase.updateBook(updater);
                        }

                        // A null result from either saveBook or updateBook becomes a
                        // CommonException with RESULT_UNKNOWN_ERROR, so it reaches onError instead
                        // of onReadBook.
                        if (storedBook == null) {
                            throw new CommonException(Constants.RESULT_UNKNOWN_ERROR, "add book to database error.");
                        }
                        return storedBook;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);
    }


}
