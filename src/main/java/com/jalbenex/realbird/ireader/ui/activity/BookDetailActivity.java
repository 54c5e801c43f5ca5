/*
 * Shows the details of a book passed in the "extra_data" extra and lets the user pick a source,
 * list chapters, add the book to the bookshelf or start reading. After the views are filled from
 * the intent, BookDetailPresenter reloads the book, and its answer triggers a detail fetch and a
 * background source search. The start, error and finish callbacks of that search, told apart by
 * their flag, swap the source row between a spinner and the source name. The screen also binds a
 * download service in this app's package, so a bookshelf add starts downloading that book. Several
 * presenter callbacks replace the readerBook field, and later actions use the newest copy.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalbenex.common.utility.ToastUtils;
import com.jalbenex.realbird.ireader.GlideApp;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.ireader.service.IDownloadService;
import com.jalbenex.realbird.ireader.ui.abs.DarkStatusActivity;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;
import com.jalbenex.realbird.ireader.ui.dialog.SourceDialog;
import com.jalbenex.realbird.ireader.ui.dialog.SourceDialogAdapter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.BookDetailPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IBookDetailView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.widget.BookCoverView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import java.util.List;

/**
 * Receives the presenter's results through IBookDetailView and the source picked in SourceDialog
 * through onSourceItemClick.
 */
public class BookDetailActivity extends DarkStatusActivity implements SourceDialogAdapter.OnItemClickListener, IBookDetailView {
    private static final String TAG = "RealBird/APP";

    /**
     * Optional extra; when present, its last chapter and update time are kept in step with the
     * detail results in onDetail.
     */
    public static final String EXTRA_SOURCE = "extra_source";

    /**
     * While sourceStatus is LOADING, the four action rows show a toast instead of acting. Only a
     * TYPE_SEARCH_SOURCE start sets LOADING, only onSearchSource sets READY, and a
     * TYPE_SEARCH_SOURCE error resets to UNKNOWN.
     */
    private static final int SOURCE_STATUS_READY = 0;
    private static final int SOURCE_STATUS_LOADING = 1;
    private static final int SOURCE_STATUS_UNKNOWN = 2;

    /**
     * Starts as UNKNOWN, so the action rows respond before the first search begins.
     */
    private int sourceStatus = SOURCE_STATUS_UNKNOWN;

    private BookDetailPresenter presenter;
    private Keyword keyword;

    private ReaderBook readerBook;
    private ReaderSource readerSource;
    private SourceDialog sourceDialog;
    /**
     * lastChapterView and updateView are refreshed after a load or a switch; onDetail writes the
     * same views by looking them up again.
     */
    private TextView lastChapterView;
    private TextView updateView;

    /**
     * These three views form the source row (spinner, change link and source name), whose
     * visibility the load callbacks switch.
     */
    private ImageView sourceLoadView;
    private TextView moreSourceView;
    private TextView sourceView;

    /**
     * Pairs bind and unbind: unbind runs only after a bind in this instance, and a second bind
     * call is ignored.
     */
    private boolean isRemoteBind = false;
    /**
     * Null until the connection reports in, and again after a disconnect or unbind; onAddBookshelf
     * checks it before use.
     */
    private IDownloadService downloadService = null;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            downloadService = IDownloadService.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            downloadService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, which looks up its views.
        setContentView(R.layout.activity_book_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        readerBook = intent.getParcelableExtra("extra_data");
        // Without a book the screen closes before the presenter is created or the service bound,
        // which the null check and isRemoteBind in onDestroy account for.
        if(readerBook == null) {
            this.finish();
            return;
        }
        if(intent.hasExtra(EXTRA_SOURCE)) {
            readerSource = intent.getParcelableExtra(EXTRA_SOURCE);
        }
        // Built once from the intent's title and author. Later replacements of readerBook do not
        // rebuild it, so every source search uses these values.
        keyword = new Keyword(readerBook.getTitle(), readerBook.getAuthor());
        // status 0: serializing, 1: finished
        String status = readerBook.getStatus() == 0 ? getString(R.string.detail_activity_status_serialize) :
                (readerBook.getStatus() == 1 ? getString(R.string.detail_activity_status_finish) :
                        getString(R.string.detail_activity_status_unknown));
        ((TextView)findViewById(R.id.book_status)).setText(status);
        ((TextView)findViewById(R.id.book_title)).setText(readerBook.getTitle());
        ((TextView)findViewById(R.id.book_author)).setText(readerBook.getAuthor());
        ((TextView)findViewById(R.id.book_category)).setText(readerBook.getCategory());
        ((TextView)findViewById(R.id.book_desc)).setText(readerBook.getDesc());

        lastChapterView = findViewById(R.id.new_chapter);
        lastChapterView.setText(readerBook.getLastChapter());

        updateView = findViewById(R.id.new_chapter_update);
        updateView.setText(readerBook.getUpdateTime());

        ((TextView)findViewById(R.id.new_chapter_update)).setText(readerBook.getUpdateTime());
        final BookCoverView coverView = findViewById(R.id.book_cover);
        coverView.setBookTitle(readerBook.getTitle());
        // With no cover URL, the view keeps the title set just above and Glide is never called.
        if(!TextUtils.isEmpty(readerBook.getCover())) {
            // Both listener methods return false, so Glide still applies the loaded image or its
            // own failure handling. Success clears the title text; failure restores it with the
            // default cover.
            GlideApp.with(context).load(Uri.parse(readerBook.getCover())).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    coverView.setBookTitle(readerBook.getTitle());
                    coverView.setCover(R.drawable.book_cover);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    coverView.setBookTitle("");
                    return false;
                }
            }).placeholder(R.drawable.book_cover).centerCrop().into(coverView.getCoverView());
        }

        findViewById(R.id.source_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sourceStatus == SOURCE_STATUS_LOADING) {
                    ToastUtils.show(BookDetailActivity.this, R.string.detail_activity_search_source);
                } else {
                    // TYPE_SEARCH_SOURCE_AND_SHOW_DIALOG runs a search that opens the source list
                    // dialog when it finishes.
                    presenter.searchSource(keyword, readerBook, BookDetailPresenter.TYPE_SEARCH_SOURCE_AND_SHOW_DIALOG);
                }
            }
        });

        findViewById(R.id.book_all_chapter_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sourceStatus == SOURCE_STATUS_LOADING) {
                    ToastUtils.show(BookDetailActivity.this, R.string.detail_activity_search_source);
                } else {
                    // Uses whatever readerBook holds at the time of the click, including source
                    // data filled in by onSearchSource or onSwitchSource.
                    ContextUtil.startChapterListActivity(BookDetailActivity.this, readerBook);
                }
            }
        });

        findViewById(R.id.add_bookshelf_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sourceStatus == SOURCE_STATUS_LOADING) {
                    ToastUtils.show(BookDetailActivity.this, R.string.detail_activity_search_source);
                } else {
                    // The presenter answers through onAddBookshelf, which hands the book's id to
                    // the download service.
                    presenter.addBookshelf(readerBook);
                }
            }
        });

        findViewById(R.id.read_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sourceStatus == SOURCE_STATUS_LOADING) {
                    ToastUtils.show(BookDetailActivity.this, R.string.detail_activity_search_source);
                } else {
                    // The presenter answers through onReadBook, which opens the reader with the
                    // book it supplies.
                    presenter.beginReadBook(readerBook);
                }
            }
        });

        sourceLoadView = findViewById(R.id.source_loading);
        moreSourceView = findViewById(R.id.book_source_change);

        sourceView =findViewById(R.id.book_source);
        sourceView.setText(readerBook.getSource());
        ((AnimationDrawable)sourceLoadView.getDrawable()).start();
        // The animation started just above keeps running state while the view is hidden here;
        // onStartLoad and the result callbacks later only change its visibility.
        sourceLoadView.setVisibility(View.GONE);

        presenter = new BookDetailPresenter(context, this);
        // This load leads to onLoadBookData, which starts the detail fetch and the inline source
        // search.
        presenter.loadBookData(readerBook);
        bindDownloadService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDownloadService();
        // null when the screen closed at once for want of a book
        if(presenter != null) presenter.unsubscribe();
    }

    @Override
    public void onAddBookshelf(ReaderBook readerBook) {
        // the service may not be connected yet
        if(downloadService == null) {
            return;
        }
        try {
            // A RemoteException is only printed, so a failed start leaves no message for the user.
            downloadService.start(readerBook.getId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadBookData(ReaderBook readerBook) {
        // The loaded book replaces the field before detail and the TYPE_SEARCH_SOURCE search, so
        // both use the fresh data.
        this.readerBook = readerBook;
        presenter.detail(readerBook);
        presenter.searchSource(keyword, readerBook, BookDetailPresenter.TYPE_SEARCH_SOURCE);
        // The visible update time and chapter follow the loaded book right away, before any search
        // result arrives.
        updateView.setText(this.readerBook.getUpdateTime());
        lastChapterView.setText(this.readerBook.getLastChapter());
    }

    @Override
    public void onSearchSource(List<ReaderSource> sourceList, final int flag) {
        // Closes the progress dialog opened for a dialog search; for an inline search onStartLoad
        // opened none.
        dismissProgressDialog();
        sourceStatus = SOURCE_STATUS_READY;
        // Copies name, link, last chapter and update time from the first source whose domain
        // matches the book's; with no match the book keeps its own values. Example: with sources
        // on domains a and b and a book on b, b's data is copied.
        for(ReaderSource readerSource : sourceList) {
            if(readerSource.getDomain().equals(readerBook.getDomain())) {
                readerBook.setSource(readerSource.getName());
                readerBook.setLink(readerSource.getLink());
                readerBook.setLastChapter(readerSource.getLastChapter());
                readerBook.setUpdateTime(readerSource.getUpdateTime());
                break;
            }
        }
        moreSourceView.setVisibility(View.VISIBLE);
        sourceView.setVisibility(View.VISIBLE);
        sourceLoadView.setVisibility(View.GONE);
        // Shows the source name copied from the matched source, or the book's previous name if
        // nothing matched.
        sourceView.setText(readerBook.getSource());
        // The whole list is stored on the book, even when it is empty.
        readerBook.setSources(sourceList);
        if(flag == BookDetailPresenter.TYPE_SEARCH_SOURCE_AND_SHOW_DIALOG) {
            // An empty list with TYPE_SEARCH_SOURCE_AND_SHOW_DIALOG shows the error toast instead
            // of the dialog.
            if(sourceList.size() > 0) {
                // Built only for a non-empty list, with the book's domain passed as the current
                // one.
                sourceDialog = new SourceDialog.Builder(context, getSupportFragmentManager()).
                        setCurrentDomain(readerBook.getDomain()).setSourceList(sourceList)
                        .setItemClickListener(BookDetailActivity.this).build();
                sourceDialog.show();
            } else {
                ToastUtils.show(BookDetailActivity.this, R.string.detail_activity_source_error);
            }
        }
    }

    @Override
    public void onSourceItemClick(final ReaderSource readerSource) {
        // The list dialog closes on any pick; picking the book's current domain ends there, with
        // no confirmation.
        if(sourceDialog != null) {
            sourceDialog.dismiss();
        }
        if(readerSource.getDomain().equals(readerBook.getDomain())) {
            return;
        }
        new CommonDialog.Builder(context, getSupportFragmentManager(), CommonDialog.STYLE.CONFIRM)
                .setTitle(android.R.string.dialog_alert_title).setMessage(R.string.detail_activity_switch_source_alert)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(sourceDialog != null) {
                            sourceDialog.dismiss();
                        }
                        // The switch reports its progress with TYPE_SWITCH_SOURCE and its result
                        // through onSwitchSource.
                        presenter.switchSource(readerBook, readerSource);
                    }
                }).setNegativeButton(R.string.alert_cancel, null)
                .build().show();
    }

    @Override
    public void onSwitchSource(ReaderBook readerBook) {
        // The switched book replaces the field, so later reading and chapter lists use the new
        // source.
        this.readerBook = readerBook;
        sourceView.setText(readerBook.getSource());
        updateView.setText(this.readerBook.getUpdateTime());
        lastChapterView.setText(this.readerBook.getLastChapter());
    }

    @Override
    public void onReadBook(ReaderBook readerBook) {
        ContextUtil.startReaderActivity(this, readerBook);
    }

    @Override
    public void onStartLoad(int flag) {
        // Only TYPE_SEARCH_SOURCE uses the inline spinner and sets LOADING. Dialog searches,
        // switches and bookshelf adds show a progress dialog, and any other flag changes nothing.
        if(flag == BookDetailPresenter.TYPE_SEARCH_SOURCE) {
            sourceView.setVisibility(View.GONE);
            moreSourceView.setVisibility(View.GONE);
            sourceLoadView.setVisibility(View.VISIBLE);
            sourceStatus = SOURCE_STATUS_LOADING;
        } else if(flag == BookDetailPresenter.TYPE_SEARCH_SOURCE_AND_SHOW_DIALOG
                || flag == BookDetailPresenter.TYPE_SWITCH_SOURCE) {
            showProgressDialog(R.string.detail_activity_search_source);
        } else if(flag == BookDetailPresenter.TYPE_ADD_BOOKSHELF) {
            showProgressDialog(R.string.detail_activity_add_bookshelf);
        }
    }

    @Override
    public void onLoadError(int flag, int what) {
        dismissProgressDialog();
        if(flag == BookDetailPresenter.TYPE_SEARCH_SOURCE) {
            // After a failed inline search the source name stays hidden while the change link
            // comes back. The rows accept clicks again because the status is no longer LOADING.
            sourceStatus = SOURCE_STATUS_UNKNOWN;
            moreSourceView.setVisibility(View.VISIBLE);
            sourceLoadView.setVisibility(View.GONE);
        } else if(flag == BookDetailPresenter.TYPE_SWITCH_SOURCE) {
            // Switch failures and successes are both reported by toast, the success one in
            // onFinishLoad.
            ToastUtils.show(BookDetailActivity.this, R.string.detail_activity_switch_source_failed);
        } else if(flag == BookDetailPresenter.TYPE_ADD_BOOKSHELF) {
            // For TYPE_ADD_BOOKSHELF, `what` is used as a string resource id for the toast.
            ToastUtils.show(context, what);
        }
    }

    @Override
    public void onFinishLoad(int flag, boolean success) {
        dismissProgressDialog();
        // A finished inline search restores the same three views as onSearchSource, but only
        // onSearchSource sets sourceStatus back to READY.
        if(flag == BookDetailPresenter.TYPE_SEARCH_SOURCE) {
            moreSourceView.setVisibility(View.VISIBLE);
            sourceView.setVisibility(View.VISIBLE);
            sourceLoadView.setVisibility(View.GONE);
        } else  if(flag == BookDetailPresenter.TYPE_SWITCH_SOURCE) {
            ToastUtils.show(context, R.string.detail_activity_switch_source_success);
        } else if(flag == BookDetailPresenter.TYPE_ADD_BOOKSHELF) {
            // Success of a bookshelf add is reported here, while the download itself starts from
            // onAddBookshelf.
            ToastUtils.show(context, R.string.dialog_bookshelf_add_success);
        }
    }

    @Override
    public void onDetail(ReaderBook readerBook) {
        // A null detail is ignored. Each text field replaces its view only when non-empty, so a
        // blank value keeps the earlier text; the optional readerSource gets the same non-empty
        // chapter and time.
        if(readerBook != null) {
            this.readerBook = readerBook;
            if(!TextUtils.isEmpty(readerBook.getDesc())) {
                ((TextView)findViewById(R.id.book_desc)).setText(this.readerBook.getDesc());
            }
            if(!TextUtils.isEmpty(this.readerBook.getLastChapter())) {
                ((TextView)findViewById(R.id.new_chapter)).setText(this.readerBook.getLastChapter());
                if(readerSource != null) {
                    readerSource.setLastChapter(this.readerBook.getLastChapter());
                }
            }
            if(!TextUtils.isEmpty(this.readerBook.getUpdateTime())) {
                ((TextView)findViewById(R.id.new_chapter_update)).setText(this.readerBook.getUpdateTime());
                if(readerSource != null) {
                    readerSource.setUpdateTime(this.readerBook.getUpdateTime());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        // The item is reported as not consumed even after Up finishes the screen.
        return false;
    }

    private void bindDownloadService() {
        if(!isRemoteBind) {
            Intent intent = new Intent("com.jalbenex.realbird.ireader.ACTION_DOWNLOAD_SERVICE");
            // Setting the package makes the action intent acceptable to bindService, which rejects
            // implicit service intents from Android 5.0 on.
            intent.setPackage("com.jalbenex.realbird.ireader");
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // The flag is set whatever bindService returns, so unbind will be attempted for this
            // connection later.
            isRemoteBind = true;
        }
    }

    private void unbindDownloadService() {
        if(isRemoteBind) {
            context.unbindService(connection);
            // Cleared here because unbinding does not call onServiceDisconnected.
            downloadService = null;
            isRemoteBind = false;
        }
    }
}
