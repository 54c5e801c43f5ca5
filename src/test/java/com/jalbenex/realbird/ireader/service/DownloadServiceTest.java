/*
 * Downloads one stub-site book through the service's binder interface and checks the callback
 * sequence, the chapter files and the stored download record. setUp builds the service, registers
 * a callback that logs each event into heard and releases ended on finish or stop, and shelves the
 * book through BookDetailPresenter so it has a database id. Each test then starts the download and
 * waits on ended, and the After method joins the download threads so one test's work does not run
 * into the next.
 */
package com.jalbenex.realbird.ireader.service;

import com.jalbenex.realbird.ireader.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalbenex.realbird.ireader.ETOApplication;
import com.jalbenex.realbird.ireader.StubSites;
import com.jalbenex.realbird.ireader.ViewCalls;
import com.jalbenex.realbird.ireader.download.DownloadThread;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.BookDetailPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.ChapterListPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IBookDetailView;
import com.jalbenex.realbird.ireader.ui.mvp.view.IChapterListView;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The background download of a shelved book (site 1 of the stub sites) through the bound DownloadService. */
@RunWith(AppTestRunner.class)
public class DownloadServiceTest {

    private ETOApplication app;
    /**
     * Obtained through Stub.asInterface on the binder from onBind; in the same process that yields
     * the service's own object, so calls are direct.
     */
    private IDownloadService service;
    private ReaderBook book;
    private boolean stopOnStart;
    private final ViewCalls view = new ViewCalls();
    /**
     * Synchronized because callbacks may arrive on other threads while the test reads the list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Starts at zero, and each finish or stop adds one permit, so one tryAcquire waits for one
     * download to end.
     */
    private final Semaphore ended = new Semaphore(0);

    private final IDownloadCallback callback = new IDownloadCallback.Stub() {
        @Override
        public void onStart(long bookId, int chapters) throws android.os.RemoteException {
            heard.add("start");
            // Stops the download as soon as the service reports its start.
            if (stopOnStart) service.stop(bookId);
        }

        @Override
        public void onFinish(long bookId, int status) {
            heard.add("finish " + status);
            ended.release();
        }

        @Override
        public void onStop(long bookId, int status) {
            heard.add("stop " + status);
            ended.release();
        }

        @Override
        public void onProgress(long bookId, int progress, int total) {
            heard.add(progress + "/" + total);
        }
    };

    @Before
    public void setUp() throws Exception {
        StubSites.start();
        app = (ETOApplication) RuntimeEnvironment.getApplication();
        // create runs the service's onCreate before onBind hands out its binder.
        service = IDownloadService.Stub.asInterface(Robolectric.buildService(DownloadService.class).create().get()
                .onBind(new Intent("com.jalbenex.realbird.ireader.ACTION_DOWNLOAD_SERVICE")));
        service.registerCallback(callback);
        ReaderBook found = new ReaderBook();
        found.setTitle("星河拾遗");
        found.setAuthor("林秋白");
        found.setDomain("127.0.0.1:8601");
        found.setLink("http://127.0.0.1:8601/book/b1");
        new BookDetailPresenter(app, view.as(IBookDetailView.class)).addBookshelf(found);
        // The shelved book from the callback's first argument carries the id and md5 that the
        // tests use.
        book = (ReaderBook) view.await("onAddBookshelf", 0)[1];
    }

    @After
    public void waitForTheDownloadThreads() throws InterruptedException {
        // Joins each live DownloadThread for up to 10 s.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DownloadThread) thread.join(10000);
        }
    }

    private File chapterFile(ReaderChapter chapter) {
        // The path the test expects for a downloaded chapter: the files dir, realbird/remote, the
        // book's md5, then the chapter's md5 with .pdc.
        return new File(app.getFilesDir(), "realbird/remote/" + book.getMd5() + "/" + chapter.getMd5() + ".pdc");
    }

    private void downloadsEveryChapter() throws Exception {
        service.start(book.getId());
        // Fails unless a finish or stop arrives within 30 s.
        assertTrue(ended.tryAcquire(30, TimeUnit.SECONDS));
        List<ReaderChapter> chapters = BookDatabase.getInstance().readerChapter(book.getId());
        assertEquals(4, chapters.size());
        for (ReaderChapter chapter : chapters) {
            assertTrue(chapter.isReadable());
            assertTrue(chapterFile(chapter).length() > 0);
        }
        // Chapter index 3 is the fourth and last one.
        assertEquals("        山路比想象中更难走。\n        傍晚时分，他在一块巨石下避雨。\n        雨停后，星星一颗颗亮了起来。\n",
                new String(Files.readAllBytes(chapterFile(chapters.get(3)).toPath()), StandardCharsets.UTF_8));
        assertEquals(List.of(4, 4), List.of(BookDatabase.getInstance().readDownload(book.getId()).getStatus(),
                BookDatabase.getInstance().readDownload(book.getId()).getDone()));
        // The exact order is one progress event per chapter, counting 1 to 4 of 4, then finish
        // with status 1.
        assertEquals(List.of("start", "1/4", "2/4", "3/4", "4/4", "finish 1"), heard);
    }

    @Test
    public void downloadsAShelvedBook() throws Exception {
        // an empty chapter cache holds no list: the chapters come from the site
        File cache = new File(app.getReaderConfigure().getRemoteContents(book.getMd5()));
        // mkdirs returns false when the folder already exists, so this also checks that the
        // contents file's folder did not exist yet.
        assertTrue(cache.getParentFile().mkdirs() && cache.createNewFile());
        downloadsEveryChapter();
    }

    @Test
    public void downloadsFromTheCachedChapterList() throws Exception {
        // the app lists chapters from the book's detail, which stores the source first
        new BookDetailPresenter(app, view.as(IBookDetailView.class)).detail(book);
        // Awaited before loading chapters, so the source is stored when loadChapters runs.
        view.await("onDetail", 0);
        new ChapterListPresenter(app, view.as(IChapterListView.class)).loadChapters(book, false);
        view.await("onLoadChapters", 0);
        // The download that follows starts with the chapter list file present.
        assertTrue(new File(app.getReaderConfigure().getRemoteContents(book.getMd5())).exists());
        downloadsEveryChapter();

        // started again, the stored chapters are all on disk already
        heard.clear();
        service.start(book.getId());
        assertTrue(ended.tryAcquire(30, TimeUnit.SECONDS));
        // No progress events: no chapter is fetched again, and the finish status is still 1.
        assertEquals(List.of("start", "finish 1"), heard);
    }

    @Test
    public void stopsADownload() throws Exception {
        stopOnStart = true;
        service.start(book.getId());
        assertTrue(ended.tryAcquire(30, TimeUnit.SECONDS));
        // Only the first two events are checked, and anything after them is ignored.
        assertEquals(List.of("start", "stop 6"), heard.subList(0, 2));
        // After a stop the stored status is 3, not the 4 that a full run leaves.
        assertEquals(3, BookDatabase.getInstance().readDownload(book.getId()).getStatus());
        // No folder for the book's chapters is left under realbird/remote.
        assertFalse(new File(app.getFilesDir(), "realbird/remote/" + book.getMd5()).exists());
    }
}
