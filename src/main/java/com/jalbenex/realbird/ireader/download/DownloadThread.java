/*
 * Runs one book's download on its own thread. It first makes sure the book has a chapter list,
 * then fetches and saves each chapter's text, recording status in BookDatabase and reporting to an
 * optional callback. The chapter list comes from the database, else from a cached JSON file, else
 * from the crawler, and is then numbered and saved. Chapters whose text file already exists and is
 * non-empty are skipped, so a rerun resumes where it stopped. Aborting paths throw StopException
 * with a status code, which run catches and passes to dispatchFinishCallback, the single place
 * where onFinish is called.
 */
package com.jalbenex.realbird.ireader.download;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalbenex.common.Logger;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.common.exception.StopException;
import com.jalbenex.common.utility.IOUtils;
import com.jalbenex.realbird.ireader.ETOApplication;
import com.jalbenex.realbird.ireader.crawler.Crawler;
import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.crawler.model.BookPath;
import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.ireader.model.ModelBuilder;
import com.jalbenex.realbird.reader.ReaderConfigure;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.data.updater.BookUpdater;
import com.jalbenex.realbird.reader.data.updater.ChapterUpdater;
import com.jalbenex.realbird.reader.data.updater.DownloadUpdater;
import com.jalbenex.realbird.reader.model.DownloadTask;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DownloadThread extends Thread {

    private static final String TAG = "RealBird/Service";

    private ReaderConfigure configure;
    private DownloadTask task;
    private DownloadCallback callback;
    /**
     * Volatile because setCanceled is called from another thread. It is polled after the
     * chapter-list fetch, before each chapter and after each content fetch.
     */
    private volatile boolean canceled = false;

    private BookDatabase database;
    private TemplateManager templateManager;
    private Gson gson;

    /**
     * The database and template manager singletons and the reader configuration are fetched here
     * on the creating thread, not in run.
     */
    public DownloadThread(Context context, DownloadTask task) {
        this.database = BookDatabase.getInstance();
        this.templateManager = TemplateManager.getInstance();
        this.configure = ETOApplication.get(context).getReaderConfigure();
        this.task = task;
        // Lenient parsing lets the chapter cache be read even when its JSON is not strictly well
        // formed.
        this.gson = new GsonBuilder().setLenient().create();
    }

    /**
     * Keeps a single callback, so a later call replaces the earlier one; it returns this so it can
     * be chained after the constructor.
     */
    public DownloadThread addCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        Logger.i(TAG, "[DownloadThread]BOOK<id:%d, name: %s> Running.... ", task.getBookId(), task.getTitle());
        ReaderBook book = database.readBook(task.getBookId());
        if (book == null) {
            Logger.e(TAG, "[DownloadThread]BOOK<id:%d, name: %s> book not in database.", task.getBookId(), task.getTitle());
            // With no book row there is nothing to download. Status 4 goes to the callback, and
            // because it is not 1, the task is also marked status 3.
            dispatchFinishCallback(4);
            return;
        }

        try {
            // Looked up by the book's domain; both the chapter-list crawl and the content crawls
            // use it.
            BookPath bookPath = templateManager.getBookPath(book.getDomain());

            /* 章节下载 */
            List<ReaderChapter> chapters = database.readerChapter(book.getId());
            // Only an empty chapter list triggers a fetch. The list returned by readerChapter must
            // be mutable, because chapters are added to it below.
            if (chapters.size() == 0) {
                File cache = new File(configure.getRemoteContents(book.getMd5()));
                List<Chapter> siteChapters = null;
                if (cache.exists()) {
                    FileReader reader = null;
                    try {
                        Type type = new TypeToken<List<Chapter>>(){}.getType();
                        reader = new FileReader(cache);
                        siteChapters = gson.fromJson(reader, type);
                        Logger.i(TAG, "[DownloadThread]BOOK<id:%d, name: %s> read chapters from cache, count: %d.", task.getBookId(), task.getTitle(), siteChapters == null ? 0 : siteChapters.size());
                    } catch (FileNotFoundException e) {
                        Logger.e(TAG, "[DownloadThread]BOOK<id:%d, name: %s> exception: %s", task.getBookId(), task.getTitle(), e.getMessage());
                        e.printStackTrace();
                    } finally {
                        IOUtils.close(reader);
                    }
                }
                // Reached when there is no cache file, when it could not be opened, or when it
                // parsed to null.
                if (siteChapters == null) {
                    // 读取网络数据
                    try {
                        siteChapters = Crawler.chapters(bookPath, book.getLink());
                        Logger.i(TAG, "[DownloadThread]BOOK<id:%d, name: %s> read chapters from network, count: %d.", task.getBookId(), task.getTitle(), siteChapters == null ? 0 : siteChapters.size());
                    } catch (CommonException e) {
                        Logger.e(TAG, "[DownloadThread]BOOK<id:%d, name: %s> exception: %s", task.getBookId(), task.getTitle(), e.getMessage());
                        // A crawler error ends the whole task with code 7, with no retry.
                        throw new StopException(7, "exception.");
                    }
                }

                // Checked after the possibly slow list fetch and before anything is written to the
                // database.
                if (canceled) {
                    Logger.w(TAG, "[DownloadThread]BOOK<id:%d, name: %s> download canceled!", task.getBookId(), task.getTitle());
                    throw new StopException(6, "cancel.");
                }

                if (siteChapters == null) {
                    Logger.e(TAG, "[DownloadThread]BOOK<id:%d, name: %s> read chapter from network is empty", task.getBookId(), task.getTitle());
                    throw new StopException(8, "read chapter from network is empty");
                }

                // An empty list is not an error: nothing is saved, total is 0, the loop does not
                // run, and the task finishes with code 1 and status 4.
                if (siteChapters.size() > 0) {
                    // seq numbers the chapters 0, 1, 2 and so on, in the order the site listed
                    // them.
                    int seq = 0;
                    for (Chapter chapter : siteChapters) {
                        chapters.add(ModelBuilder.buildReaderChapter(book.getId(), seq, book.getDomain(), chapter));
                        seq ++;
                    }
                    // The list returned by saveChapter replaces the local one and is what the
                    // chapter count and the content loop use.
                    chapters = database.saveChapter(chapters);
                    book.setChapterCount(chapters.size());
                    BookUpdater updater = new BookUpdater.Builder(book.getId())
                            .addChapterCount(chapters.size())
                            .build();
                    database.updateBook(updater);
                }
            } else {
                Logger.i(TAG, "[DownloadThread]BOOK<id:%d, name: %s> read chapters from database, count: %d.", task.getBookId(), task.getTitle(), chapters.size());
            }

            /* 正文下载 */
            List<ReaderChapter> undownload = new ArrayList<ReaderChapter>();
            // Created up front; if the directory cannot be made, the task ends with code 9.
            File bookRoot = new File(configure.getBookPath(book.getMd5(), false));
            if (!bookRoot.exists()) {
                if (!bookRoot.mkdirs()) {
                    throw new StopException(9, "io error.");
                }
            }

            int index = 0;
            int total = chapters.size();

            // Status 2 is written only when there is at least one chapter to go through.
            if (total > 0) {
                DownloadUpdater updater = new DownloadUpdater.Builder(task.getId())
                        .addStatus(2)
                        .build();
                database.updateDownload(updater);
            }

            for (ReaderChapter chapter : chapters) {
                if (canceled) {
                    Logger.w(TAG, "[DownloadThread]BOOK<id:%d, name: %s> download canceled!", task.getBookId(), task.getTitle());
                    throw new StopException(6, "cancel");
                }
                // index counts every chapter, including those already on disk, so it is the
                // 1-based position in the list.
                index ++;
                Logger.e(TAG, "[DownloadThread]BOOK<id:%d, name: %s> progress: %d", task.getBookId(), task.getTitle(), index);
                Logger.e(TAG, "[DownloadThread]BOOK<id:%d, name: %s> chapter: %s", task.getBookId(), task.getTitle(), chapter.getTitle());

                File cache = new File(configure.getRemoteChapterFile(book.getMd5(), chapter.getMd5()));
                // A missing or zero-length file means the chapter still needs fetching. Example:
                // if chapters 1 to 10 are cached and 11 downloads, the first progress callback
                // reports 11 of total; cached chapters send no progress.
                if (!cache.exists() || cache.length() <= 0) {
                    boolean ret = download(bookPath, chapter, cache, index, total);
                    // Empty content only marks this chapter as not downloaded and the loop goes
                    // on; errors inside download still abort the task through StopException.
                    if (!ret) { // 下载失败
                        undownload.add(chapter);
                        continue;
                    } else {
                        dispatchProgressCallback(index, total);
                    }
                }
            }

            DownloadUpdater updater;
            // Success means every chapter not already on disk was fetched: status 4 in the
            // database and finish code 1.
            if (undownload.size() == 0) {
                updater = new DownloadUpdater.Builder(task.getId())
                        .addStatus(4)
                        .build();
                database.updateDownload(updater);
                Logger.i(TAG, "[DownloadThread] BOOK<id:%d, name: %s> download Finish!", task.getBookId(), task.getTitle());
                dispatchFinishCallback(1);
            } else {
                Logger.e(TAG, "[DownloadThread] BOOK<id:%d, name: %s> download failed!", task.getBookId(), task.getTitle());
                // Any chapter left out gives code 8, which dispatchFinishCallback turns into
                // status 3. A rerun fetches only the chapters whose files are still missing or
                // empty.
                dispatchFinishCallback(8);
            }
        } catch (StopException e) {
            Logger.e(TAG, "[DownloadThread] BOOK<id:%d, name: %s> exception: %s", task.getBookId(), task.getTitle(), e.getMessage());
            // The exception's code becomes the finish status; the throws in this class use 6, 7, 8
            // and 9.
            dispatchFinishCallback(e.getCode());
        }
    }

    /**
     * Fetches one chapter's text and writes it to cache, returning whether a non-empty file
     * resulted; index and count are used only in log lines. A crawler error or a write failure
     * throws and ends the whole task, while empty content returns false without touching the
     * database.
     */
    private boolean download(BookPath bookPath, ReaderChapter chapter, File cache, int index, int count) throws StopException {
        Logger.i(TAG, "==>[DownloadThread] download chapter ==>START <%04d|%04d - %d|%s>",
                index, count, chapter.getBookId(), chapter.getTitle());
        String content = null;
        try {
            content = Crawler.content(bookPath, chapter.getLink());
        } catch (CommonException e) {
            throw new StopException(7, "exception");
        }

        // Checked after the fetch, so a cancel during a slow request ends the task before the file
        // is written.
        if (canceled) {
            Logger.i(TAG, "==>[DownloadThread] download chapter ==>CANCEL <%04d|%04d - %d|%s> ",
                    index, count, chapter.getBookId(), chapter.getTitle());
            throw new StopException(6, "cancel");
        }

        if (TextUtils.isEmpty(content)) {
            /* 下载失败不处理 */
            Logger.w(TAG, "==>[DownloadThread] chapter<%04d|%04d - %d|%s> content is empty",
                    index, count, chapter.getBookId(), chapter.getTitle());
            return false;
        }
        boolean result;
        BufferedWriter writer = null;

        try {
            // FileWriter replaces any zero-length file left from an earlier attempt.
            writer = new BufferedWriter(new FileWriter(cache));
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            throw new StopException(9, "io error");
        } finally {
            IOUtils.close(writer);
        }

        // The written file is checked on disk rather than trusting the write, and the chapter's
        // readable flag is set from this result either way.
        if (cache.exists() && cache.length() > 0) {
            result = true;
        } else {
            result = false;
            if (cache.exists()) cache.deleteOnExit();
        }
        ChapterUpdater updater = new ChapterUpdater.Builder(chapter.getId())
                .addReadable(result)
                .build();
        database.updateChapter(updater);
        Logger.i(TAG, "==>[DownloadThread] download chapter ==>FINISH <%s> <%04d|%04d - %d|%s>",
                result, index, count, chapter.getBookId(), chapter.getTitle());
        return result;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    /**
     * Only sets the flag. A fetch already in progress is not interrupted, and the thread stops at
     * the next check with code 6.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Runs on the download thread, so the callback methods are called off the main thread.
     */
    private void dispatchFinishCallback(int status) {
        // any result other than a normal finish leaves the task paused
        if (status != 1) {
            DownloadUpdater updater = new DownloadUpdater.Builder(task.getId())
                    .addStatus(3)
                    .build();
            database.updateDownload(updater);
        }
        if (callback != null) {
            callback.onFinish(task.getBookId(), status);
        }
    }

    private void dispatchProgressCallback(int progress, int total) {
        if (callback != null) {
            callback.onProgress(task.getBookId(), progress, total);
        }
    }

    /**
     * Both methods are called on the download thread. bookId is the task's book id, and progress
     * is a 1-based position out of total.
     */
    public interface DownloadCallback {
        void onFinish(long bookId, int status);
        void onProgress(long bookId, int progress, int total);
    }

}
