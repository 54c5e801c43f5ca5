package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.R;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds: the screens load on io threads and answer on it.
 */
final class UiWait {

    private UiWait() {
    }

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Searches a title on the search screen and taps the first result: the intent it starts.
     */
    static Intent detailIntent(String title) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editor)).setText(title);
        search.findViewById(R.id.searcher).performClick();
        Callable<RecyclerView> list = () -> search.getSupportFragmentManager()
                .findFragmentByTag("SearchResultFragment").getView().findViewById(R.id.recycler);
        until(() -> search.getSupportFragmentManager().findFragmentByTag("SearchResultFragment") != null
                && list.call().findViewHolderForAdapterPosition(0) != null);
        list.call().findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(search).getNextStartedActivity();
    }
}
