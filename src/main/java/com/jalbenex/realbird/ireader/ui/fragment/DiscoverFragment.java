/*
 * Lists books for a Discover query in a pull-to-refresh RecyclerView with paging. The query comes
 * from the arguments or, without one, is built from the default home site and the reading-interest
 * setting. initData starts it from the first page, pull-down resets it, and pull-up advances it,
 * each time through DiscoverPresenter.discover. onLoadResult replaces or appends to bookList
 * depending on resetDiscover and the refresh state, while onFinishLoad stops the header or footer.
 * An activity-scoped DiscoverViewModel can also replace the whole list. An interest-change
 * broadcast reruns initData, and tapping a book opens its detail screen.
 */
package com.jalbenex.realbird.ireader.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.jalbenex.common.Logger;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.crawler.model.Channel;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.model.Discover;
import com.jalbenex.realbird.ireader.ui.abs.AbsContainerFragment;
import com.jalbenex.realbird.ireader.ui.adapter.DiscoverAdapter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.DiscoverPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IDiscoverView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.vm.DiscoverViewModel;
import com.jalbenex.realbird.ireader.ui.widget.RefreshFooterView;
import com.jalbenex.realbird.ireader.ui.widget.RefreshHeaderView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;
import com.jalbenex.realbird.reader.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends AbsContainerFragment implements DiscoverAdapter.OnItemClickListener, IDiscoverView {
    private XRefreshView refreshView;
    private DiscoverAdapter adapter;
    private RecyclerView recycler;
    private List<ReaderBook> bookList;

    /**
     * The current query. Refresh and load-more call reset() and increase() on this same object, so
     * initData must set it before any gesture.
     */
    private Discover discover;
    private RefreshFooterView footerView;
    private RefreshHeaderView headerView;
    private DiscoverPresenter presenter;
    /**
     * Also serves as the registered flag: it is non-null from registerReceiver until onDestroyView
     * unregisters, so unregistering happens only once.
     */
    private IntentFilter intentFilter;
    /**
     * True means the next result replaces the list. initData and pull-down set it; pull-up clears
     * it so pages are appended.
     */
    private boolean resetDiscover = true;
    private DiscoverViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment in onCreate, not each time a view is created.
        presenter = new DiscoverPresenter(context, this);
    }

    @Override
    public void onCreateView(View rootView, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this.requireActivity()).get(DiscoverViewModel.class);
        // Replaces the whole list with whatever the view model publishes, without touching the UI
        // state.
        viewModel.getReadBooks().observe(getViewLifecycleOwner(), new Observer<List<ReaderBook>>() {
            @Override
            public void onChanged(List<ReaderBook> readerBooks) {
                bookList.clear();
                bookList.addAll(readerBooks);
                adapter.notifyDataSetChanged();
            }
        });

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

        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                refreshView.setLoadComplete(false);
                resetDiscover = true;
                // Setting resetDiscover before the request makes onLoadResult clear the list for
                // this result.
                presenter.discover(discover.reset());
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                resetDiscover = false;
                // With resetDiscover false, the next page's books are appended after the current
                // ones.
                presenter.discover(discover.increase());
            }
        });

        recycler = rootView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        DividerDecoration decoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_line));
        decoration.setPadding(context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0,
                context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0);
        recycler.addItemDecoration(decoration);

        bookList = new ArrayList<>();
        adapter = new DiscoverAdapter(context, bookList);
        adapter.setItemClickListener(this);
        recycler.setAdapter(adapter);

        // Retry rebuilds the query from the arguments or the defaults and loads page one again.
        getTryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalbenex.realbird.ireader.BROADCAST_UPDATE_INTEREST");
        // Registered each time the view is created and unregistered in onDestroyView, so the
        // registrations stay paired.
        context.registerReceiver(receiver, intentFilter);

        initData();
    }

    private void initData() {
        resetDiscover = true;
        discover = getDiscover();
        if (discover == null) {  //首页默认数据
            // The default query uses the default site's domain and the path of that site's channel
            // for the chosen read interest.
            Site site = templateManager.getDefaultHomeSite();
            int gender = settingManager.getReadInterest();
            Channel.Gender genderTag = templateManager.getChannelGender(site.domain, gender);

            discover = new Discover();
            discover.setDomain(site.domain);
            discover.setUrl(genderTag.path);
        }
        // discover stays in the field so refresh and load-more continue from this query. It starts
        // from the first page, also when the arguments' query was paged on before.
        presenter.discover(discover.reset());

        updateUI(TYPE_LOADING);
    }

    @Override
    public int filler() {
        return R.layout.include_refresh_recycler;
    }

    @Override
    public void onStartLoad(int type) {

    }

    @Override
    public void onItemClick(ReaderBook book) {
        // Copies the book's id, domain, source name, link, update time and last chapter into a
        // ReaderSource for the detail screen.
        ReaderSource source = new ReaderSource();
        source.setBookId(book.getId());
        source.setDomain(book.getDomain());
        source.setName(book.getSource());
        source.setLink(book.getLink());
        source.setUpdateTime(book.getUpdateTime());
        source.setLastChapter(book.getLastChapter());
        ContextUtil.startBookDetailActivity(context, book, source);
    }

    @Override
    public void onLoadResult(List<ReaderBook> books) {
        // Example: page one returns 20 books and resetDiscover is true, so the list is cleared and
        // holds 20. A pull-up returns 20 more and appends them, giving 40. A pull-down clears it
        // back to that result's 20.
        if (refreshView.mPullRefreshing || resetDiscover) {
            bookList.clear();
        }
        bookList.addAll(books);
        adapter.notifyDataSetChanged();

        // An empty result shows the error state unless it came from a pull-up. There the existing
        // books stay, and onFinishLoad marks the end.
        if (books.size() == 0 && !refreshView.mPullLoading) {
            updateUI(TYPE_ERROR, R.string.result_data_error);
        } else {
            updateUI(TYPE_NORMAL);
        }
    }

    @Override
    public void onLoadError(int type, int message) {
        Logger.i("RealBird/APP", "onSearchError, type: %d, message: %s", type, getString(message));
        // Unlike ChapterListFragment, every error type replaces the content with the error state.
        updateUI(TYPE_ERROR, message);
    }

    @Override
    public void onFinishLoad(int type, boolean isEmpty) {
        Logger.i("RealBird/APP", "onLoadFinish, isEmpty: %s, refresh: %s, loading: %s", isEmpty, refreshView.mPullRefreshing, refreshView.mPullLoading);
        // After initData or retry, neither flag is set, so there is no header or footer to stop.
        if (refreshView.mPullRefreshing) {
            refreshView.stopRefresh();
            headerView.setHint(R.string.refresh_header_hint_loaded);
            if (isEmpty) {
                footerView.setHint(R.string.refresh_footer_hint_complete);
            }
        } else if (refreshView.mPullLoading) {
            refreshView.stopLoadMore();
            if (isEmpty) {
                // Pull-up stays blocked until a pull-down clears the flag in onRefresh.
                refreshView.setLoadComplete(true);
                footerView.setHint(R.string.refresh_footer_hint_complete);
            } else {
                footerView.setHint(R.string.refresh_footer_hint_normal);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops pending discover requests along with the view; the presenter itself is kept.
        presenter.unsubscribe();

        if (intentFilter != null) {
            context.unregisterReceiver(receiver);
            intentFilter = null;
        }
    }

    public Discover getDiscover() {
        // Returns the query parcelled under "extra_data", or null without arguments, in which case
        // initData builds the default.
        return getArguments() == null ? null : getArguments().getParcelable("extra_data");
    }

    public static String tag() {
        return "DiscoverFragment";
    }

    /**
     * A field initialised once, so the same receiver instance is registered and unregistered.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new interest rebuilds the query. If the arguments carried a Discover, that query
            // is reused from its first page.
            if ("com.jalbenex.realbird.ireader.BROADCAST_UPDATE_INTEREST".equals(intent.getAction())) {
                initData();
            }
        }
    };
}
