/*
 * Runs a paged keyword search and shows the books in a pull-to-refresh RecyclerView. A
 * SearchPresenter lives from onCreate to onDestroy and reports back through the ISearchView
 * callbacks. A Keyword object holds the current text and page. The first search starts at page 1
 * in onCreateView, a pull-down searches with keyword.reset(), and load-more searches with
 * keyword.increase(). The resetSearch flag, together with the refresh view's pull state, decides
 * whether onLoadResult replaces the list or appends to it. onFinishLoad stops the header or footer
 * animation and marks the end of the results when a load-more returns nothing.
 */
package com.jalbenex.realbird.ireader.ui.fragment;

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
import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.ireader.ui.abs.AbsSearchFragment;
import com.jalbenex.realbird.ireader.ui.adapter.BookListAdapter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.SearchPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.ISearchView;
import com.jalbenex.realbird.ireader.ui.vm.SearchResultViewModel;
import com.jalbenex.realbird.ireader.ui.widget.RefreshFooterView;
import com.jalbenex.realbird.ireader.ui.widget.RefreshHeaderView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends AbsSearchFragment 
implements BookListAdapter.OnItemClickListener, ISearchView {
	private static final String TAG = "RealBird/APP";
	/**
	 * Assigned in onCreateView before any refresh or load-more listener can use it; the text
	 * changes only through notifyKeywordChange.
	 */
	private Keyword keyword;
	private SearchPresenter presenter;
	private XRefreshView refreshView;
	private List<ReaderBook> bookList;
	private BookListAdapter adapter;
	private RecyclerView recycler;
	private RefreshFooterView footerView;
	private RefreshHeaderView headerView;
	// boolean resetSearch = true -> 重新搜索: 加载所有 boolean resetSearch = false -> 拼接搜索: 追加加载
	private boolean resetSearch = true;
	private OnSearchResultClickListener searchResultClickListener;
	private SearchResultViewModel viewModel;

	public void setSearchResultClickListener(OnSearchResultClickListener searchResultClickListener) {
		this.searchResultClickListener = searchResultClickListener;
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Created before onCreateView, which issues the first search through it.
		presenter = new SearchPresenter(context, this);
	};
	
	@Override
	public void onCreateView(View view, Bundle savedState) {
		viewModel = new ViewModelProvider(requireActivity()).get(SearchResultViewModel.class);
		// Replaces the whole list with the view model's books; LiveData delivers only to a started
		// owner, so bookList and adapter assigned below exist by then.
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
		refreshView = view.findViewById(R.id.refreshView);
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
				// Clears a load-complete state left by an earlier empty page, so load-more works
				// again after a refresh.
				refreshView.setLoadComplete(false);
				resetSearch = true;
				presenter.search(keyword.reset());
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				// Tells onLoadResult to append the next page rather than replace the list.
				resetSearch = false;
				presenter.search(keyword.increase());
			}
		});
		recycler = view.findViewById(R.id.recycler);
		recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		DividerDecoration decoration = new DividerDecoration(context, RecyclerView.VERTICAL);
		decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_line));
		decoration.setPadding(context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0, 
				context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0);
		recycler.addItemDecoration(decoration);
		// Shared with the adapter, so it is only ever cleared and refilled, followed by
		// notifyDataSetChanged.
		bookList = new ArrayList<ReaderBook>();
		adapter = new BookListAdapter(context, bookList);
		adapter.setItemClickListener(this);
		recycler.setAdapter(adapter);
		resetSearch = true;
		// Assigns the keyword field and searches page 1 of the fragment's keyword in one step.
		presenter.search(keyword = new Keyword(getKeyword(), 1));
		updateUI(TYPE_LOADING);
	}

	@Override
	public void onStartLoad(int loadType) {
	}

	@Override
	public void onLoadResult(List<ReaderBook> result) {
		// Replaces during a pull-down or any reset search and appends otherwise. For example, a
		// load-more for page 2 has resetSearch false and is not refreshing, so its books are added
		// after page 1.
		if (refreshView.mPullRefreshing || resetSearch) {
			bookList.clear();
		}
		bookList.addAll(result);
		adapter.notifyDataSetChanged();
		// Only an empty result that is not a load-more shows the error state; an empty page 3
		// keeps pages 1–2 on screen in normal state.
		if (result.size() == 0 && !refreshView.mPullLoading) {
			updateUI(TYPE_ERROR, R.string.result_data_error);
		} else {
			updateUI(TYPE_NORMAL);
		}
	}

	@Override
	public void onFinishLoad(int loadType, boolean isEmpty) {
		Logger.i(TAG, "onLoadFinish, isEmpty: %s, refresh: %s, loading: %s", 
				isEmpty, refreshView.mPullRefreshing, refreshView.mPullLoading);
		// An empty pull-down only changes the footer hint; unlike the load-more branch, it does
		// not call setLoadComplete.
		if (refreshView.mPullRefreshing) {
			refreshView.stopRefresh();
			headerView.setHint(R.string.refresh_header_hint_loaded);
			if (isEmpty) {
				footerView.setHint(R.string.refresh_footer_hint_complete);
			}
		} else if (refreshView.mPullLoading) {
			refreshView.stopLoadMore();
			if (isEmpty) {
				// Turns load-more off until a pull-down or a new keyword calls
				// setLoadComplete(false).
				refreshView.setLoadComplete(true);
				footerView.setHint(R.string.refresh_footer_hint_complete);
			} else {
				footerView.setHint(R.string.refresh_footer_hint_normal);
			}
		}
	}

	@Override
	public void onLoadError(int loadType, int messageId) {
		Logger.i(TAG, "onSearchError, type: %d, message: %s", loadType, getString(messageId));
		updateUI(TYPE_ERROR, messageId);
	}
	
	/**
	 * 当输入框内容发生变化时，更新列表
	 */
	@Override
	public void notifyKeywordChange(String text) {
		Logger.i(TAG, "notifyKeywordChange keyword: %s", text);
		// A new keyword restarts at page 1, replaces the list and clears the end-of-results state
		// from the previous keyword.
		updateUI(TYPE_LOADING);
		resetSearch = true;
		refreshView.setLoadComplete(false);
		presenter.search(keyword = new Keyword(text, 1));
	}

	@Override
	public void onItemClick(ReaderBook book) {
		if (searchResultClickListener != null) {
			searchResultClickListener.onResultClick(book);
		}
	}

	public static String tag() {
		return "SearchResultFragment";
	}
	
	@Override
	public int filler() {
		return R.layout.include_refresh_recycler;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the presenter created in onCreate.
		presenter.unsubscribe();
	}
	
	public interface OnSearchResultClickListener {
		void onResultClick(ReaderBook book);
	}
}
