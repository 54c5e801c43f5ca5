/*
 * Supplies book data to the reader base class. Chapter lists come from the local database first,
 * then from a cached JSON file, then from a crawl of the book's page using the domain's template
 * rule; chapter text is crawled on demand. It also handles source switching: a cached source list,
 * or a presenter search, fills a SourceDialog, and a confirm dialog comes before the switch. The
 * presenter's load callbacks drive a progress dialog and toasts. A bound download service starts
 * downloads for books added to the bookshelf; the binding is made in onCreate and released in
 * onDestroy.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.common.utility.IOUtils;
import com.jalbenex.common.utility.ToastUtils;
import com.jalbenex.realbird.ireader.ETOApplication;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.crawler.Crawler;
import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.crawler.model.BookPath;
import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.ireader.model.ModelBuilder;
import com.jalbenex.realbird.ireader.service.IDownloadService;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;
import com.jalbenex.realbird.ireader.ui.dialog.SourceDialog;
import com.jalbenex.realbird.ireader.ui.dialog.SourceDialogAdapter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.ReaderPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IReaderView;
import com.jalbenex.realbird.reader.ReaderConfigure;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.data.updater.BookUpdater;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;
import com.jalbenex.realbird.reader.model.ReaderSource;
import com.jalbenex.realbird.reader.ui.activity.AbsReaderActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class ReaderActivity extends AbsReaderActivity implements IReaderView,
        SourceDialogAdapter.OnItemClickListener {

    /**
     * True from bindService until unbindService, so each call runs at most once per pairing.
     */
    private boolean isRemoteBind = false;
    /**
     * Set only by the connection callback. It is null before the connection arrives, after a
     * disconnect, and after unbinding.
     */
    private IDownloadService downloadService = null;
    private BookDatabase bookDatabase;

    private Keyword keyword;

    private Gson gson;
    private TemplateManager templateManager;

    private ReaderPresenter readerPresenter;

    private CommonDialog progressDialog;
    private SourceDialog sourceDialog;
    /**
     * Sources found by the last non-empty search, reused so later switch clicks skip a new search.
     */
    private List<ReaderSource> sourceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // without a book the screen has already closed
        if (readerBook == null) return;
        // Lenient parsing lets the chapter cache file be read even when it is not strict JSON.
        gson = new GsonBuilder().setLenient().create();
        // Keyword for source searches, built from the book's title and author.
        keyword = new Keyword(readerBook.getTitle(), readerBook.getAuthor());
        bookDatabase = BookDatabase.getInstance();

        templateManager = ETOApplication.get(getApplicationContext()).getTemplateManager();
        readerPresenter = new ReaderPresenter(context, this);

        bindDownloadService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // readerPresenter is null when onCreate returned early without a book. In that case
        // unbinding also does nothing, because isRemoteBind is still false.
        if (readerPresenter != null) readerPresenter.unsubscribe();
        unbindDownloadService();
    }

    @Override
    public ReaderConfigure buildConfigure() {
        return ETOApplication.get(getApplicationContext()).getReaderConfigure();
    }

    /**
     * Tries three sources in order and returns the first non-empty one: stored chapters, then the
     * remote contents cache file, then a live crawl. With no template rule for the book's domain,
     * it returns an empty list at once. Cache and crawl results both go through saveChapter. Only
     * the crawl path also records the chapter count and clears the update flag.
     */
    @Override
    public List<ReaderChapter> loadChapters(ReaderBook readerBook) throws CommonException {
        List<ReaderChapter> chapters = new ArrayList<>();
        BookPath rule = templateManager.getBookPath(readerBook.getDomain());
        if (rule == null) {
            return chapters;
        }

        // after a source switch (_is_update) the stored chapters are the old source's
        ReaderBook stored = bookDatabase.readBook(readerBook.getId());
        // A null here forces the cache or crawl path below, even if old chapters are still stored.
        chapters = stored != null && stored.isUpdate() ? null : bookDatabase.readerChapter(readerBook.getId());
        if (chapters == null || chapters.size() == 0) {
            // The cache file path comes from the reader configure, keyed by the book's md5.
            File remoteCache = new File(configure.getRemoteContents(readerBook.getMd5()));
            if (remoteCache.exists()) {
                FileReader reader = null;
                try {
                    reader = new FileReader(remoteCache);
                    List<Chapter> remoteChapters = gson.fromJson(reader,
                            new TypeToken<List<Chapter>>() {}.getType());
                    if (remoteChapters != null && remoteChapters.size() > 0) {
                        chapters = new ArrayList<>();
                        // Order is the position in the cached list starting at 0, so the third
                        // cached chapter gets order 2.
                        int order = 0;
                        for (Chapter chapter : remoteChapters) {
                            chapters.add(ModelBuilder.buildReaderChapter(readerBook.getId(), order++,
                                    readerBook.getDomain(), chapter));
                        }
                        // The list returned by saveChapter replaces the built list and is what the
                        // caller receives.
                        chapters = bookDatabase.saveChapter(chapters);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.close(reader);
                }
            }
        }

        if (chapters != null && chapters.size() > 0) {
            return chapters;
        }

        // From here the result is only what the crawl yields. An empty link or an empty crawl
        // returns an empty list.
        chapters = new ArrayList<>();

        String contentUrl = readerBook.getLink();
        if (TextUtils.isEmpty(contentUrl)) {
            return chapters;
        }

        List<Chapter> crawledChapters = Crawler.chapters(rule, contentUrl);
        // A null crawl result is treated as no chapters.
        if (crawledChapters != null) {
            for (int i = 0; i < crawledChapters.size(); i++) {
                chapters.add(ModelBuilder.buildReaderChapter(readerBook.getId(), i,
                        readerBook.getDomain(), crawledChapters.get(i)));
            }
        }

        // Only a non-empty crawl updates the book. The chapter count is set both in memory and in
        // the database, and addUpdate(false) clears the flag that made stored chapters be skipped.
        if (chapters.size() > 0) {
            readerBook.setChapterCount(chapters.size());
            BookUpdater updater = new BookUpdater.Builder(readerBook.getId())
                    .addChapterCount(chapters.size()).addUpdate(false).build();
            bookDatabase.updateBook(updater);
            chapters = bookDatabase.saveChapter(chapters);
        }

        return chapters;
    }

    /**
     * Returns null rather than empty text when the domain has no rule or the chapter has no link.
     * Otherwise it crawls the text on every call; nothing is cached here.
     */
    @Override
    public String loadContent(ReaderChapter readerChapter) throws CommonException {
        BookPath rule = templateManager.getBookPath(readerChapter.getDomain());
        if (rule == null) {
            return null;
        }
        String url = readerChapter.getLink();
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return Crawler.content(rule, url);
    }

    /**
     * Shows the cached sources when a search has already found some. Otherwise it starts a search
     * whose result returns through onSearchSource. The screen's own book is used here, not the
     * parameter.
     */
    @Override
    public void onSwitchSourceClick(ReaderBook readerBook) {
        if (sourceList != null && sourceList.size() > 0) {
            sourceDialog = new SourceDialog.Builder(context, getSupportFragmentManager())
                    .setCurrentDomain(this.readerBook.getDomain())
                    .setSourceList(sourceList).setItemClickListener(this).build();
            sourceDialog.show();
        } else {
            readerPresenter.searchSource(keyword, this.readerBook);
        }
    }

    @Override
    public void onAddBookshelf(ReaderBook readerBook) {
        super.onAddBookshelf(readerBook);
        try {
            // the service may not be connected yet
            if (readerBook.isBookshelf() && downloadService != null) {
                downloadService.start(readerBook.getId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Choosing the current domain only closes the list. Any other source needs confirmation before
     * the presenter switches.
     */
    @Override
    public void onSourceItemClick(final ReaderSource readerSource) {
        if (sourceDialog != null) {
            sourceDialog.dismiss();
        }
        if (readerSource.getDomain().equals(this.readerBook.getDomain())) {
            return;
        }
        new CommonDialog.Builder(context, getSupportFragmentManager(), CommonDialog.STYLE.CONFIRM)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.detail_activity_switch_source_alert)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sourceDialog != null) {
                            sourceDialog.dismiss();
                        }
                        // readerBook here is the activity's field, as it stands when OK is
                        // pressed.
                        readerPresenter.switchSource(readerBook, readerSource);
                    }
                })
                .setNegativeButton(R.string.alert_cancel, null).build().show();
    }

    @Override
    public void onSearchSource(List<ReaderSource> readerSources) {
        dismissProgressDialog();
        if (readerSources == null || readerSources.size() == 0) {
            ToastUtils.show(context, R.string.detail_activity_search_source_failed);
            return;
        }
        this.sourceList = readerSources;
        sourceDialog = new SourceDialog.Builder(context, getSupportFragmentManager())
                .setCurrentDomain(readerBook.getDomain())
                .setSourceList(this.sourceList).setItemClickListener(this).build();
        sourceDialog.show();
    }

    @Override
    public void onSwitchSource(ReaderBook readerBook) {
        // Reloads chapters for the switched book through the base class's presenter, not
        // readerPresenter.
        presenter.loadChapters(readerBook);
    }

    @Override
    public void onStartLoad(int loadType) {
        // Only source searches and switches show a progress dialog; other load types pass through.
        switch (loadType) {
            case ReaderPresenter.TYPE_SEARCH_SOURCE:
                showProgressDialog(R.string.detail_activity_search_source);
                break;
            case ReaderPresenter.TYPE_SWITCH_SOURCE:
                showProgressDialog(R.string.detail_activity_switch_source);
                break;
        }
    }

    @Override
    public void onFinishLoad(int loadType, boolean success) {
        // The progress dialog closes for every load type. The switch toast here does not depend on
        // success.
        dismissProgressDialog();
        switch (loadType) {
            case ReaderPresenter.TYPE_SWITCH_SOURCE:
                ToastUtils.show(context, R.string.detail_activity_switch_source_success);
                break;
        }
    }

    @Override
    public void onLoadError(int loadType, int errCode) {
        dismissProgressDialog();
        switch (loadType) {
            case ReaderPresenter.TYPE_SWITCH_SOURCE:
                ToastUtils.show(context, R.string.detail_activity_switch_source_failed);
                break;
        }
    }

    protected void showProgressDialog(int stringId) {
        // built for each call, so each shows its own message
        progressDialog = new CommonDialog.Builder(context, getSupportFragmentManager(),
                CommonDialog.STYLE.LOADING_NORMAL)
                .setCancelable(false).setMessage(stringId)
                .build();
        progressDialog.show();
    }

    /**
     * Closes only the most recently built progress dialog, because each show replaces the field.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void bindDownloadService() {
        if (!isRemoteBind) {
            Intent intent = new Intent("com.jalbenex.realbird.ireader.ACTION_DOWNLOAD_SERVICE");
            // Setting the package makes the intent explicit, which bindService requires for
            // service intents.
            intent.setPackage("com.jalbenex.realbird.ireader");
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // Marked bound as soon as the request is made, before the connection callback arrives.
            isRemoteBind = true;
        }
    }

    private void unbindDownloadService() {
        if (isRemoteBind) {
            context.unbindService(connection);
            downloadService = null;
            isRemoteBind = false;
        }
    }

    /**
     * asInterface wraps the binder for AIDL calls. When the service connection drops,
     * downloadService returns to null, and onAddBookshelf skips starting a download until it
     * reconnects.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = IDownloadService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };
}
