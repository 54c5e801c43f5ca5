/*
 * Runs the search screen, where a title bar feeds in keywords and one container shows either the
 * search history fragment or the search result fragment. Searching by text, or tapping a history
 * entry, saves the keyword through operator and shows results. Clearing the text returns to
 * history, and Back from results returns to history before it leaves the screen. switchFragment
 * reuses a fragment found by tag and passes it the new keyword. Otherwise it creates one with the
 * keyword in its extra_data argument and replaces the container's content.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalbenex.common.Logger;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.bean.SearchHistory;
import com.jalbenex.realbird.ireader.ui.abs.AbsSearchFragment;
import com.jalbenex.realbird.ireader.ui.abs.DarkStatusActivity;
import com.jalbenex.realbird.ireader.ui.fragment.SearchHistoryFragment;
import com.jalbenex.realbird.ireader.ui.fragment.SearchResultFragment;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.widget.SearchTitleBar;
import com.jalbenex.realbird.reader.model.ReaderBook;

public class SearchActivity extends DarkStatusActivity implements SearchTitleBar.OnSearchListener,
        SearchHistoryFragment.OnHistoryClickListener, SearchResultFragment.OnSearchResultClickListener {

    private static final String TAG = "RealBird/APP";

    private SearchTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        titleBar = findViewById(R.id.search_bar);
        titleBar.setOnSearchListener(this);

        // The screen starts on history with no keyword.
        switchToHistoryFragment(null);
    }

    @Override
    public void onSearchClick(String keyword) {
        Logger.i(TAG, "onSearchClick, keyword: %s", keyword);
        operator.saveSearchHistory(keyword);
        switchToResultFragment(keyword);
    }

    @Override
    public void onKeywordChange(String keyword) {
        Logger.i(TAG, "SearchActivity onKeywordChange, keyword: %s", keyword);
        // Only an empty keyword acts here. Typed text does not search until onSearchClick.
        if (TextUtils.isEmpty(keyword)) {
            switchToHistoryFragment(keyword);
        }
    }

    @Override
    public void onHistoryClick(SearchHistory history) {
        Logger.i(TAG, "onHistoryClick, keyword: %s", history.getKeyword());
        // The tapped keyword is put into the search bar so the bar matches the results shown.
        titleBar.setSearchText(history.getKeyword());
        operator.saveSearchHistory(history.getKeyword());
        switchToResultFragment(history.getKeyword());
    }

    @Override
    public void onResultClick(ReaderBook readerBook) {
        ContextUtil.startBookDetailActivity(SearchActivity.this, readerBook);
    }

    @Override
    public void onBackPressed() {
        // Because each switch replaces the container, the history fragment is absent only while
        // results are shown. Back then returns to history instead of closing the screen.
        Fragment fragment = fragmentManager.findFragmentByTag(SearchHistoryFragment.tag());
        if (fragment == null) {
            switchToHistoryFragment(null);
        } else {
            super.onBackPressed();
        }
    }

    private void switchToHistoryFragment(String keyword) {
        switchFragment(keyword, SearchHistoryFragment.tag());
    }

    private void switchToResultFragment(String keyword) {
        switchFragment(keyword, SearchResultFragment.tag());
    }

    private void switchFragment(String keyword, String tag) {
        Logger.i(TAG, "switchFragment, TAG: %s", tag);
        AbsSearchFragment searchFragment = (AbsSearchFragment) fragmentManager.findFragmentByTag(tag);
        // The tag decides which fragment is created and which click listener it gets. An unknown
        // tag leaves searchFragment null, and nothing is committed.
        if (searchFragment == null) {
            if (SearchHistoryFragment.tag().equals(tag)) {
                searchFragment = new SearchHistoryFragment();
                ((SearchHistoryFragment) searchFragment).setHistoryClickListener(this);
            } else if (SearchResultFragment.tag().equals(tag)) {
                searchFragment = new SearchResultFragment();
                ((SearchResultFragment) searchFragment).setSearchResultClickListener(this);
            }

            if (searchFragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_data", keyword);
                searchFragment.setArguments(bundle);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, searchFragment, tag);
                transaction.commit();
            }
        } else {
            // A fragment already present only receives the new keyword. Its arguments keep the
            // keyword it was created with.
            searchFragment.notifyKeywordChange(keyword);
        }
    }
}
