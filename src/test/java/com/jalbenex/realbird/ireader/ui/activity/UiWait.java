/*
 * Reaches a book's detail page the way a user would, through the search screen, for tests that
 * start from the detail.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.AppDriver;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Opens a book's detail the way a user finds it: through the search screen.
 */
final class UiWait {

    /**
     * No instances; only the static helper is used.
     */
    private UiWait() {
    }

    /**
     * Searches a title on the search screen and taps the first result: the intent it starts.
     */
    static Intent detailIntent(String title) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editor)).setText(title);
        search.findViewById(R.id.searcher).performClick();
        // A Callable so the result fragment is looked up afresh on every poll, as it is added only
        // after the search runs.
        Callable<RecyclerView> list = () -> search.getSupportFragmentManager()
                .findFragmentByTag("SearchResultFragment").getView().findViewById(R.id.recycler);
        AppDriver.waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("SearchResultFragment") != null
                && list.call().findViewHolderForAdapterPosition(0) != null);
        list.call().findViewHolderForAdapterPosition(0).itemView.performClick();
        // This SearchActivity is separate from any activity under test; taking the intent consumes
        // it, so a second getNextStartedActivity would not see it.
        return shadowOf(search).getNextStartedActivity();
    }
}
