/*
 * Shows saved search keywords as tappable tags and lets the user delete one or all of them. Data
 * comes from operator.readSearchHistory and goes into an activity-scoped SearchHistoryViewModel.
 * The view model's LiveData observer then copies it into the histories list, which the tag adapter
 * and the click handlers both read. A ContentObserver on the search-history content URI repeats
 * that read whenever the URI reports a change. Deletions go through a confirm dialog to
 * operator.cleanSearchHistory and are not applied to the list here. An arrow shows when the tag
 * layout is both limited and overflowing, and tapping it lifts the limit.
 */
package com.jalbenex.realbird.ireader.ui.fragment;

import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.api.listener.MetaData;
import com.jalbenex.realbird.ireader.api.listener.SampleResponseListener;
import com.jalbenex.realbird.ireader.bean.SearchHistory;
import com.jalbenex.realbird.ireader.data.field.DBField;
import com.jalbenex.realbird.ireader.ui.abs.AbsSearchFragment;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;
import com.jalbenex.realbird.ireader.ui.vm.SearchHistoryViewModel;
import com.jalbenex.realbird.ireader.ui.widget.flowlayout.FlowLayout;
import com.jalbenex.realbird.ireader.ui.widget.flowlayout.TagAdapter;
import com.jalbenex.realbird.ireader.ui.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryFragment extends AbsSearchFragment {
	private static final String TAG = "RealBird/APP";
	private TagAdapter<SearchHistory> adapter;
	private TagFlowLayout historyContainer;
	private ImageView historyDeleteView;
	private ImageView historyArrowView;
	private OnHistoryClickListener historyClickListener;
	/**
	 * The one list the adapter displays and the click handlers index by position; it is refilled
	 * in place rather than replaced.
	 */
	private List<SearchHistory> histories = new ArrayList<>();
	private SearchHistoryViewModel viewModel;
	
	public void setHistoryClickListener(
			OnHistoryClickListener historyClickListener) {
		this.historyClickListener = historyClickListener;
	}

	@Override
	public void onCreateView(View view, Bundle savedState) {
		// Scoped to the activity, so every fragment of the same activity that asks for
		// SearchHistoryViewModel shares this instance and its LiveData.
		viewModel = new ViewModelProvider(requireActivity()).get(SearchHistoryViewModel.class);
		Group titleGroup = view.findViewById(R.id.title_group);
		viewModel.getHistories().observe(getViewLifecycleOwner(), new Observer<List<SearchHistory>>() {
			@Override
			public void onChanged(List<SearchHistory> searchHistories) {
				// A null list is treated the same as an empty one: the title group is hidden.
				if (searchHistories == null || searchHistories.size() == 0) {
					titleGroup.setVisibility(View.GONE);
				} else {
					titleGroup.setVisibility(View.VISIBLE);
				}
				// Clearing first means a null or empty emission leaves no stale tags behind.
				histories.clear();
				if (searchHistories!= null && searchHistories.size() > 0) {
					histories.addAll(searchHistories);
				}
				if (adapter != null) {
					adapter.setData(histories);
					adapter.notifyDataChanged();
				}
				// With no entries the delete icon becomes INVISIBLE, so it keeps its space, and
				// the overflow flag is reset so the next layout pass hides the arrow.
				if (histories.size() <= 0) {
					historyDeleteView.setVisibility(View.INVISIBLE);
					historyContainer.setOverFlow(false);
				} else {
					historyDeleteView.setVisibility(View.VISIBLE);
				}
			}
		});
		historyDeleteView = view.findViewById(R.id.history_delete);
		historyArrowView = view.findViewById(R.id.arrow);
		historyContainer = view.findViewById(R.id.history_container);
		historyDeleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing saved, tapping delete opens no dialog at all.
				if (histories == null || histories.size() == 0) {
					return ;
				}
				// The keyword argument is null here, paired with the delete-all message, whereas a
				// long press passes a single keyword.
				showDeleteDialog(R.string.search_view_delete_all_warning, null);
			}
		});
		adapter = new TagAdapter<SearchHistory>(histories) {

			@Override
			public View getView(FlowLayout parent, int position, SearchHistory history) {
				TextView view = (TextView) LayoutInflater.from(parent.getContext())
						.inflate(R.layout.include_search_history_item, parent, false);
				view.setText(history.getKeyword());
				return view;
			}
		};
		historyContainer.setAdapter(adapter);
		historyContainer.setOnLongClickListener(new TagFlowLayout.OnLongClickListener() {
			@Override
			public void onLongClick(View view, int position) {
				// The position indexes histories, the same list the adapter was given, so tags and
				// entries stay in step.
				SearchHistory history = histories.get(position);
				if (history == null || TextUtils.isEmpty(history.getKeyword())) {
					return ;
				}
				showDeleteDialog(R.string.search_view_delete_warning, history.getKeyword());
			}
		});
		historyContainer.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

			@Override
			public void onTagClick(View view, int position, FlowLayout parent) {
				SearchHistory history = histories.get(position);
				if (history == null || TextUtils.isEmpty(history.getKeyword())) {
					return ;
				}
				if (historyClickListener != null) {
					historyClickListener.onHistoryClick(history);
				}
			}
		});
		// Runs after every layout pass, so the arrow follows the current state; it is visible only
		// when the tags overflow and the limit is still on.
		historyContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (historyContainer.isOverFlow() && historyContainer.isLimit()) {
					historyArrowView.setVisibility(View.VISIBLE);
				} else {
					historyArrowView.setVisibility(View.GONE);
				}
			}
		});
		historyArrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Turning the limit off and notifying re-lays out all tags; the next layout pass
				// then finds isLimit false and hides the arrow.
				historyContainer.setLimit(false);
				adapter.notifyDataChanged();
			}
		});
		// Registered with notifyForDescendants true, so changes on URIs below CONTENT_URI also
		// trigger a refresh; onDestroyView unregisters it.
		context.getContentResolver().registerContentObserver(DBField.SearchHistory.CONTENT_URI, true, databaseObserver);
		// The first load goes through the same path as later refreshes: operator, then view model,
		// then observer.
		refreshData();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.getContentResolver().unregisterContentObserver(databaseObserver);
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the
	 * fragment, and onChange is posted there.
	 */
	private ContentObserver databaseObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			refreshData();
		}
	};
	
	private void refreshData() {
		operator.readSearchHistory(new SampleResponseListener<List<SearchHistory>>() {

			@Override
			public void onNext(List<SearchHistory> result, MetaData meta) {
				// The result is not applied to the list directly; the LiveData observer in
				// onCreateView does that.
				viewModel.setHistories(result);
			}
		});
	}
	
	private void showDeleteDialog(int resId, String keyword) {
		CommonDialog dialog = new CommonDialog.Builder(context, getParentFragmentManager(), CommonDialog.STYLE.CONFIRM)
				.setCancelable(true)
				.setTitle(R.string.alert_delete_title)
				.setMessage(resId)
				.setNegativeButton(R.string.alert_cancel, null)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After dismissing, the keyword (null for delete-all) goes to
						// cleanSearchHistory; the screen updates only through the content
						// observer.
						dialog.dismiss();
						operator.cleanSearchHistory(keyword);
					}
				})
				.build();
		dialog.show();
	}

	/**
	 * The history list does not react to typed text.
	 */
	@Override
	public void notifyKeywordChange(String keyword) {}

	public static String tag() {
		return "SearchHistoryFragment";
	}
	
	@Override
	public int filler() {
		return R.layout.fragment_search_history;
	}

	public interface OnHistoryClickListener {
		void onHistoryClick(SearchHistory history);
	}
}
