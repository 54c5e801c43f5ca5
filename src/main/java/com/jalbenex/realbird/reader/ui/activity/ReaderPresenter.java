/*
 * Runs the reader screen's data work off the main thread with RxJava and hands each result back to
 * IReaderView on the main thread. Book lookups and bookshelf changes go through the BookDatabase
 * singleton, chapter lists and chapter text come from RemoteBookLoader, and chapter text is
 * written to files whose paths ReaderConfigure derives from the book and chapter hashes. One-shot
 * jobs are kept in a CompositeDisposable, while the chapter-content stream keeps its own
 * Subscription, so a new loadContent call or unsubscribe stops the previous batch.
 */
package com.jalbenex.realbird.reader.ui.activity;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.common.Logger;
import com.jalbenex.common.utility.IOUtils;
import com.jalbenex.realbird.reader.R;
import com.jalbenex.realbird.reader.ReaderConfigure;
import com.jalbenex.realbird.reader.api.RemoteBookLoader;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.data.updater.BookUpdater;
import com.jalbenex.realbird.reader.data.updater.ChapterUpdater;
import com.jalbenex.realbird.reader.model.ChapterContent;
import com.jalbenex.realbird.reader.model.DownloadTask;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ReaderPresenter {

    private static final String TAG = "RealBird/Reader";

    private Context context;
    private IReaderView view;
    private RemoteBookLoader remoteBookLoader;

    /**
     * Holds every Single started through subscribe, which covers all public loaders except
     * loadContent.
     */
    private CompositeDisposable disposable;
    /**
     * Set in onSubscribe of the current content stream; it is not part of disposable, so it has to
     * be cancelled separately.
     */
    private Subscription contentSubscription;
    private BookDatabase bookDatabase;
    private ReaderConfigure configure;

    public ReaderPresenter(Context context, IReaderView view,RemoteBookLoader remoteBookLoader, ReaderConfigure configure) {
        this.context = context;
        this.view = view;
        this.remoteBookLoader = remoteBookLoader;
        this.configure = configure;

        disposable = new CompositeDisposable();
        bookDatabase = BookDatabase.getInstance();
    }

    public void subscribe(Disposable subscription){
        disposable.add(subscription);
    }

    /**
     * clear rather than dispose keeps the CompositeDisposable reusable, so the presenter can still
     * start new work after this call.
     */
    public void unsubscribe(){
        disposable.clear();
        if(contentSubscription != null) {
            contentSubscription.cancel();
        }
    }

    public void readBook(ReaderBook book) {
        // Zipping three just values defers the database read until subscription on the io
        // scheduler; if readBook returns null, RxJava rejects it with a NullPointerException,
        // which reaches the error consumer and is only logged.
        subscribe(Single.zip(Single.just(book.getTitle()), Single.just(book.getAuthor()), Single.just(book.isLocal()), new Function3<String, String, Boolean, ReaderBook>() {
            @Override
            public ReaderBook apply(String title, String author, Boolean local) throws Exception {
                return bookDatabase.readBook(title, author, local);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReaderBook>() {
                    @Override
                    public void accept(ReaderBook book) throws Exception {
                        view.onInitBook(book);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i(TAG, "no data");
                    }
                }));
    }

    /**
     * Loads the same remote chapter list as loadChapters; the two differ only in which view
     * callback receives it, onInitChapter here and onLoadChapter there.
     */
    public void readChapter(ReaderBook book) {
        subscribe(Single.just(book).map(new Function<ReaderBook, List<ReaderChapter>>() {
            @Override
            public List<ReaderChapter> apply(ReaderBook book) throws Exception {
                return remoteBookLoader.loadChapters(book);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ReaderChapter>>() {
                    @Override
                    public void accept(List<ReaderChapter> list) throws Exception {
                        view.onInitChapter(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i(TAG, "read chapter from database error.");
                    }
                }));
    }

    public void loadChapters(ReaderBook book) {
        subscribe(Single.just(book).map(new Function<ReaderBook, List<ReaderChapter>>() {
            @Override
            public List<ReaderChapter> apply(ReaderBook book) throws Exception {
                return remoteBookLoader.loadChapters(book);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ReaderChapter>>() {
                    @Override
                    public void accept(List<ReaderChapter> list) throws Exception {
                        view.onLoadChapter(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i(TAG, "load chapter error: %s", throwable.getMessage());
                    }
                }));
    }

    public void addBookshelf(ReaderBook book) {
        subscribe(Single.just(book).map(new Function<ReaderBook, ReaderBook>() {
            @Override
            public ReaderBook apply(ReaderBook book) throws Exception {
                // Looks the book up by title, author and local flag so that an existing row is
                // updated instead of being saved again; an id of 0 or less counts as not stored.
                ReaderBook updatableBook = bookDatabase.readBook(book.getTitle(), book.getAuthor(), book.isLocal());
                if (updatableBook != null && updatableBook.getId() > 0) {
                    BookUpdater updater = new BookUpdater.Builder(updatableBook.getId())
                            .addBookshelf(true).addBookshelfTime(System.currentTimeMillis())
                            .build();
                    updatableBook = bookDatabase.updateBook(updater);
                } else {
                    // For a new row the passed book object itself is marked and saved, so the
                    // caller's instance is changed too.
                    book.setBookshelf(true);
                    book.setBookshelfTime(System.currentTimeMillis());
                    updatableBook = bookDatabase.saveBook(book);
                }

                // A download record with status 2 is saved for whichever row was updated or saved;
                // a null result skips it, and since map cannot emit null, the chain then ends in
                // the error consumer.
                if (updatableBook != null) {
                    DownloadTask bookDownloadTask = new DownloadTask();
                    bookDownloadTask.setBookId(updatableBook.getId());
                    bookDownloadTask.setUpdateTime(System.currentTimeMillis());
                    bookDownloadTask.setStatus(2);
                    bookDatabase.saveDownload(bookDownloadTask);
                }
                return updatableBook;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReaderBook>() {
                    @Override
                    public void accept(ReaderBook readerBook) throws Exception {
                        view.onAddBookshelf(readerBook);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure in the lookup, update, save or download record shows the
                        // bookshelf-add-failed message.
                        view.onErrorChapter(R.string.reader_bookshelf_add_failed);
                    }
                }));
    }

    /**
     * Cancels any earlier content stream first, so its remaining chapters stop before the new
     * batch starts.
     */
    public void loadContent(final String md5, List<ReaderChapter> chapters) {
        if (contentSubscription != null) {
            contentSubscription.cancel();
        }

        // Each Single only describes the work; nothing is fetched until concat subscribes to it.
        List<Single<Boolean>> readerSingles = new ArrayList<>();
        for (int i = 0;i < chapters.size();i++) {
            readerSingles.add(readContent(md5, chapters.get(i)));
        }

        // concat subscribes to the Singles one after another, so chapters are fetched and saved in
        // list order, one at a time, and the first error stops the rest. For example, with three
        // chapters where the second has empty text, the first produces onNext, the second fails
        // into onError and the third is never fetched.
        Single.concat(readerSingles)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        // Requesting Long.MAX_VALUE lifts backpressure, so every chapter runs
                        // without further requests; keeping the subscription lets loadContent and
                        // unsubscribe cancel it.
                        subscription.request(Long.MAX_VALUE);
                        contentSubscription = subscription;
                    }

                    @Override
                    public void onNext(Boolean readable) {
                        Logger.i(TAG, "load chapter content onNext!");
                        // Fires once per chapter whether or not its file ended up readable; the
                        // Boolean is not passed to the view.
                        view.onFinishChapter();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Passes 0 rather than a string resource id, unlike the error path in
                        // addBookshelf.
                        view.onErrorChapter(0);
                        Logger.i(TAG, "load chapter content onError!");
                    }

                    @Override
                    public void onComplete() {
                        Logger.i(TAG, "load chapter content onComplete!");
                    }
                });
    }

    /**
     * Builds the per-chapter pipeline: fetch the text, drop it if empty, write it to the chapter
     * file, then record in the database whether the file is readable. Null or empty text leaves
     * the Maybe from filter without a value, and toSingle turns that into a NoSuchElementException
     * error.
     */
    private Single<Boolean> readContent(String md5, ReaderChapter chapter) {
        return Single.zip(Single.just(md5), Single.just(chapter), new BiFunction<String, ReaderChapter, ChapterContent>() {
            @Override
            public ChapterContent apply(String bookMd5, ReaderChapter chapter) throws Exception {
                // Called synchronously on the io thread chosen by subscribeOn in loadContent.
                String text = remoteBookLoader.loadContent(chapter);

                ChapterContent content = new ChapterContent();
                content.id = chapter.getId();
                content.bookHash = bookMd5;
                content.chapterHash = chapter.getMd5();
                content.title = chapter.getTitle();
                content.content = text;
                Logger.i(TAG, "read content: %s", content.title);
                return content;
            }
        }).filter(new Predicate<ChapterContent>() {
            @Override
            public boolean test(ChapterContent content) throws Exception {
                return !TextUtils.isEmpty(content.content);
            }
        }).map(new Function<ChapterContent, ChapterContent>() {
            @Override
            public ChapterContent apply(ChapterContent content) throws Exception {
                // The path is built from the book hash and chapter hash by the same rule
                // ChapterListAdapter.isReadable uses, so a file written here is what switches that
                // chapter's icon to loaded.
                File bookFile = new File(configure.getRemoteChapterFile(content.bookHash, content.chapterHash));
                if (!bookFile.getParentFile().exists()) {
                    bookFile.getParentFile().mkdirs();
                }

                BufferedWriter bufferedWriter = null;
                boolean status = true;
                try {
                    // FileWriter replaces any earlier file for this chapter and uses the platform
                    // default charset.
                    bufferedWriter = new BufferedWriter(new FileWriter(bookFile));
                    bufferedWriter.write(content.content);
                    bufferedWriter.flush();
                } catch (IOException e) {
                    // A failed write deletes the partial file but still passes the content on, so
                    // the next step records the chapter as not readable instead of failing the
                    // stream.
                    status = false;
                    e.printStackTrace();

                    bookFile.delete();
                    Logger.i(TAG, "save content <%s> failed and delete file.", content.title);
                } finally {
                    IOUtils.close(bufferedWriter);
                }
                Logger.i(TAG, "save content <%s>: %s", status, content.title);
                return content;
            }
        }).map(new Function<ChapterContent, Boolean>() {
            @Override
            public Boolean apply(ChapterContent content) throws Exception {
                // Readability is judged from the file on disk rather than from the write status:
                // it must exist and be non-empty.
                File file = new File(configure.getRemoteChapterFile(content.bookHash, content.chapterHash));
                boolean readable = file.exists() && file.length() > 0;
                // An existing zero-length file is removed so it is not later shown as a loaded
                // chapter.
                if (!readable && file.exists()) {
                    file.delete();
                }
                // Keyed by chapter id; only the readable flag is changed.
                ChapterUpdater updater = new ChapterUpdater.Builder(content.id)
                        .addReadable(readable).build();
                bookDatabase.updateChapter(updater);
                return readable;
            }
        }).toSingle();
    }
}
