/*
 * Shows the chapter list of the book passed in the "extra_data" intent extra, and opens the reader
 * at a tapped chapter. onCreateView wraps a recycler in a pull-to-refresh container and asks
 * ChapterListPresenter for chapters. The presenter answers through the IChapterListView callbacks:
 * onLoadChapters refills the shared chapterList and the subtitle count, and onFinishLoad sets the
 * screen state and the refresh header and footer. A tap stores the chapter position before asking
 * the presenter to read the book, and onReadBook then opens the reader at that stored position.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.ireader.ui.abs.AbsContainerActivity;
import com.jalbenex.realbird.ireader.ui.adapter.ChapterListAdapter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.ChapterListPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IChapterListView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.widget.RefreshFooterView;
import com.jalbenex.realbird.ireader.ui.widget.RefreshHeaderView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节列表
 */
public class ChapterListActivity extends AbsContainerActivity implements ChapterListAdapter.OnItemClickListener, IChapterListView {

    /**
     * Position of the last tapped chapter. onItemClick sets it and onReadBook reads it back,
     * because onReadBook receives only the book; it stays 0 until a tap.
     */
    private int chapterPosition;

    private XRefreshView refreshView;
    private RefreshFooterView footerView;
    private RefreshHeaderView headerView;

    /**
     * Book from the launching intent; it is null only when onCreateView finishes the screen at
     * once.
     */
    private ReaderBook readerBook;

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<Chapter> chapterList;
    private ChapterListAdapter adapter;
    private ChapterListPresenter presenter;

    @Override
    public void onActionBar(ActionBar actionBar) {
        // runs after onCreateView, also when that closed the screen for want of a book
        if (readerBook == null) return;
        actionBar.setTitle(readerBook.getTitle());
        // The subtitle starts with a count of 0; onLoadChapters rewrites it with the real chapter
        // count.
        actionBar.setSubtitle(getString(R.string.chapter_activity_sub_title, 0));
    }

    @Override
    public void onCreateView(View container, Bundle savedInstanceState) {
        // Without a book there is nothing to load, so the activity finishes and skips all setup
        // below. The other fields then stay null, which onDestroy checks for the presenter.
        readerBook = getIntent().getParcelableExtra("extra_data");
        if (readerBook == null) {
            finish();
            return;
        }
        toolbar.setTitleTextAppearance(this, R.style.TitleBar_Title);
        toolbar.setSubtitleTextAppearance(this, R.style.TitleBar_SubTitle);

        presenter = new ChapterListPresenter(this, this);

        footerView = new RefreshFooterView(context);
        headerView = new RefreshHeaderView(context);

        refreshView = container.findViewById(R.id.refreshView);
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setCustomFooterView(footerView);
        refreshView.setCustomHeaderView(headerView);
        // Pull-up loading is enabled, but nothing starts by itself: auto load-more and auto
        // refresh are both off.
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setAutoRefresh(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.enableEmptyView(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down reloads the whole list, so the load-complete flag is reset first. It
                // passes true where the first load in onCreateView passes false.
                refreshView.setLoadComplete(false);
                presenter.loadChapters(readerBook, true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // There is no chapter paging: a pull-up marks loading complete at once and never
                // calls the presenter.
                refreshView.setLoadComplete(true);
            }
        });

        RecyclerView recycler = container.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        DividerDecoration divider = new DividerDecoration(context, RecyclerView.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_line));
        // Insets the divider by the common widget gap on the left and right, with no top or bottom
        // padding.
        divider.setPadding(context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0, context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0);
        recycler.addItemDecoration(divider);

        // The base layout's retry button is hidden; a pull-down, which calls loadChapters again,
        // is the way to reload.
        getTryButton().setVisibility(View.GONE);

        chapterList = new ArrayList<>();
        // The adapter reads chapterList directly and reports taps to onItemClick.
        adapter = new ChapterListAdapter(context, chapterList);
        adapter.setItemClickListener(this);
        recycler.setAdapter(adapter);

        // The first load is not tied to a gesture. TYPE_LOADING stays until a result moves the
        // screen to TYPE_ERROR (message) or TYPE_NORMAL (list).
        presenter.loadChapters(readerBook, false);
        updateUI(TYPE_LOADING);
    }

    @Override
    public void onStartLoad(int type) {
        // noop
    }

    @Override
    public void onLoadError(int type, int message) {
        // Only TYPE_LOAD_CHAPTER results change this screen. Errors of other types are ignored.
        if (type == ChapterListPresenter.TYPE_LOAD_CHAPTER) {
            // Shows a fixed hint to switch source; the message argument is not displayed.
            updateUI(TYPE_ERROR, R.string.alert_try_to_switch_source);
        }
    }

    @Override
    public void onFinishLoad(int type, boolean isEmpty) {
        if (type == ChapterListPresenter.TYPE_LOAD_CHAPTER) {
            // An empty result gives the same data-error screen as an empty list in onLoadChapters.
            if (isEmpty) {
                updateUI(TYPE_ERROR, R.string.result_data_error);
            } else {
                updateUI(TYPE_NORMAL);
            }
            // Only the gesture in progress is stopped: mPullRefreshing for a pull-down,
            // mPullLoading for a pull-up. When neither flag is set, only the screen state above
            // changes.
            if (refreshView.mPullRefreshing) {
                refreshView.stopRefresh();
                headerView.setHint(R.string.refresh_header_hint_loaded);
                if (isEmpty) {
                    // An empty refresh also marks the footer complete, since there is nothing more
                    // to load.
                    footerView.setHint(R.string.refresh_footer_hint_complete);
                }

            } else if (refreshView.mPullLoading) {
                refreshView.stopLoadMore();
                if (isEmpty) {
                    refreshView.setLoadComplete(true); // 取消加载更多
                    footerView.setHint(R.string.refresh_footer_hint_complete);
                } else {
                    // A non-empty result puts the footer back to its normal hint for the next
                    // pull-up.
                    footerView.setHint(R.string.refresh_footer_hint_normal);
                }
            }
        }
    }

    @Override
    public void onItemClick(Chapter chapter, int position) {
        this.chapterPosition = position;
        presenter.readBook(readerBook);
    }

    @Override
    public void onLoadChapters(List<Chapter> chapters) {
        // Replaces the contents of the list the adapter shares, so notifyDataSetChanged redraws
        // every row.
        chapterList.clear();
        chapterList.addAll(chapters);
        adapter.notifyDataSetChanged();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(getString(R.string.chapter_activity_sub_title, chapters.size()));
        }

        // An empty list is an error unless a pull-up is running. For example, 0 chapters on the
        // first load shows the data error, while 0 during a pull-up keeps the normal list.
        if (chapters.size() == 0 && !refreshView.mPullLoading) {
            updateUI(TYPE_ERROR, R.string.result_data_error);
        } else {
            updateUI(TYPE_NORMAL);
        }
    }

    @Override
    public void onReadBook(ReaderBook readerBook) {
        // Opens the reader at the chapter index saved by the last onItemClick.
        ContextUtil.startReaderActivity(this, readerBook, chapterPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The presenter is null only when onCreateView finished early, so this check prevents a
        // crash in that case.
        super.onDestroy();
        // null when the screen closed at once for want of a book
        if (presenter != null) presenter.unsubscribe();
    }

    @Override
    public int filler() {
        // Layout placed into the base container; it must contain the refreshView and recycler ids
        // used in onCreateView.
        return R.layout.include_refresh_recycler;
    }
}
