/*
 * Shows a book's chapters in a pull-to-refresh RecyclerView and opens the reader at the chapter
 * the user taps. The book comes from the fragment arguments and a ChapterListPresenter loads its
 * chapters; results come back through the IChapterListView callbacks. onLoadChapters hands the
 * list to an activity-scoped ChapterListViewModel, whose observer copies it into the adapter's
 * list and reports the count to an optional listener. onFinishLoad and onLoadError switch between
 * loading, error and content states and stop the refresh header. A tap stores the position and
 * asks the presenter to read the book, and onReadBook then starts the reader at that position.
 */
package com.jalbenex.realbird.ireader.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.ireader.ui.abs.AbsContainerFragment;
import com.jalbenex.realbird.ireader.ui.adapter.ChapterListAdapter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.ChapterListPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IChapterListView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.vm.ChapterListViewModel;
import com.jalbenex.realbird.ireader.ui.widget.RefreshFooterView;
import com.jalbenex.realbird.ireader.ui.widget.RefreshHeaderView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChapterListFragment extends AbsContainerFragment implements ChapterListAdapter.OnItemClickListener, IChapterListView {

    private static final String TAG = "RealBird/APP";
    private XRefreshView refreshView;
    private RecyclerView recycler;
    private ChapterListAdapter adapter;
    private List<Chapter> chapterList;

    /**
     * Adapter position of the last tapped chapter. onItemClick sets it before presenter.readBook,
     * and onReadBook reads it.
     */
    private int chapterPosition;

    private ChapterListViewModel viewModel;
    private RefreshFooterView footerView;
    private RefreshHeaderView headerView;
    private ChapterListPresenter presenter;

    private ReaderBook readerBook;

    /**
     * Optional. When null, count changes are simply not reported.
     */
    private onChapterCountChangeListener listener;

    /**
     * Receives the size of each list the view model publishes, including 0 for an empty load.
     */
    public interface onChapterCountChangeListener {
        void onChapterCountChange(int count);
    }

    public void setChapterCountChangeListener(onChapterCountChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateView(View rootView, Bundle savedInstanceState) {
        // Scoped to the activity, so the chapter list is shared with anything else in that
        // activity using the same view model. LiveData calls the observer only while the view
        // lifecycle is at least started, so chapterList and adapter, created further down, exist
        // by then.
        viewModel = new ViewModelProvider(this.requireActivity()).get(ChapterListViewModel.class);
        viewModel.getChapters().observe(getViewLifecycleOwner(), new Observer<List<Chapter>>() {
            @Override
            public void onChanged(List<Chapter> chapters) {
                // The list is refilled in place rather than reassigned, because the adapter was
                // built on this same instance.
                chapterList.clear();
                chapterList.addAll(chapters);
                adapter.notifyDataSetChanged();

                if(listener != null) {
                    listener.onChapterCountChange(chapters.size());
                }
            }
        });
        presenter = new ChapterListPresenter(this.requireContext(), this);
        // Null when there are no arguments or nothing under "extra_data"; it is passed to the
        // presenter as is.
        readerBook = getReadBook();

        footerView = new RefreshFooterView(context);
        headerView = new RefreshHeaderView(context);

        refreshView = rootView.findViewById(R.id.refreshView);
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setCustomFooterView(footerView);
        refreshView.setCustomHeaderView(headerView);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setAutoRefresh(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.enableEmptyView(true);

        // Pull-down reloads the chapters with true. Pull-up requests nothing: onLoadMore only
        // marks loading as complete.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Clears the complete flag that an earlier pull-up set, so the footer works again
                // after a refresh.
                refreshView.setLoadComplete(false);
                presenter.loadChapters(readerBook, true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                refreshView.setLoadComplete(true);
            }
        });

        recycler = rootView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        DividerDecoration decoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(context.getDrawable(R.drawable.divider_line));
        decoration.setPadding(context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0,
                context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0);
        recycler.addItemDecoration(decoration);

        chapterList = new ArrayList<>();
        adapter = new ChapterListAdapter(context, chapterList);
        adapter.setItemClickListener(this);
        recycler.setAdapter(adapter);

        // The first load passes false; pull refresh and notifyBookChange pass true. TYPE_LOADING
        // holds until onLoadChapters or onFinishLoad sets TYPE_ERROR (message) or TYPE_NORMAL
        // (content).
        presenter.loadChapters(readerBook, false);
        updateUI(TYPE_LOADING);
    }

    public ReaderBook getReadBook() {
        return getArguments() == null ? null : getArguments().getParcelable("extra_data");
    }

    /**
     * Reloads for the new book with true. The book is not written back to the arguments, so
     * getReadBook still returns the one passed at creation.
     */
    public void notifyBookChange(ReaderBook readerBook) {
        this.readerBook = readerBook;
        presenter.loadChapters(readerBook, true);
    }

    @Override
    public int filler() {
        return R.layout.include_refresh_recycler;
    }

    @Override
    public void onStartLoad(int type) {

    }

    @Override
    public void onItemClick(Chapter chapter, int position) {
        // Stored first because readBook answers through onReadBook, which needs the position.
        chapterPosition = position;
        presenter.readBook(readerBook);
    }

    @Override
    public void onFinishLoad(int type, boolean isEmpty) {
        // Only TYPE_LOAD_CHAPTER changes the UI; other types are ignored.
        if (type == ChapterListPresenter.TYPE_LOAD_CHAPTER) {
            if (isEmpty) {
                updateUI(TYPE_ERROR, R.string.result_data_error);
            } else {
                updateUI(TYPE_NORMAL);
            }
            // These flags tell which gesture started the load. The first load from onCreateView
            // sets neither, so then only the UI state above changes.
            if (refreshView.mPullRefreshing) {
                refreshView.stopRefresh();
                headerView.setHint(R.string.refresh_header_hint_loaded);
                if (isEmpty) {
                    footerView.setHint(R.string.refresh_footer_hint_complete);
                }
            } else if (refreshView.mPullLoading) {
                refreshView.stopLoadMore();
                if (isEmpty) {
                    // An empty pull-up result blocks further pull-ups and shows the complete hint
                    // on the footer.
                    refreshView.setLoadComplete(true);
                    footerView.setHint(R.string.refresh_footer_hint_complete);
                } else {
                    footerView.setHint(R.string.refresh_footer_hint_normal);
                }
            }
        }
    }

    @Override
    public void onLoadError(int type, int message) {
        // Errors of other request types leave the screen unchanged.
        if (type == ChapterListPresenter.TYPE_LOAD_CHAPTER) {
            updateUI(TYPE_ERROR, message);
        }
    }

    @Override
    public void onLoadChapters(List<Chapter> chapters) {
        // The view model observer refills the adapter and notifies the count listener.
        viewModel.setChapters(chapters);
        // An empty list is shown as an error only outside pull-up. During pull-up the content
        // state is kept.
        if(chapters.size() == 0 && !refreshView.mPullLoading) {
            updateUI(TYPE_ERROR, R.string.result_data_error);
        } else {
            updateUI(TYPE_NORMAL);
        }
    }

    @Override
    public void onReadBook(ReaderBook book) {
        ContextUtil.startReaderActivity(requireContext(), book, chapterPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the presenter's pending work when the fragment itself is destroyed, not just its
        // view.
        presenter.unsubscribe();
    }

    public static String tag() {
        return "ChapterListFragment";
    }
}
