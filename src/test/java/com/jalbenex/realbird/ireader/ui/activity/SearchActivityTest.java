/*
 * Tests the search screen: results paging at the end of the list and the keyword history. Each
 * test starts the sites through StubSites and builds a fresh SearchActivity; search() types a
 * keyword, taps the search button and idles the main looper, after which results show in the
 * fragment tagged SearchResultFragment and the history returns when back is pressed.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.data.field.DBField;
import com.jalbenex.realbird.ireader.ui.AppDriver;
import com.jalbenex.realbird.ireader.StubSites;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import com.jalbenex.realbird.ireader.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        StubSites.start();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private RecyclerView results() {
        // The fragment is looked up anew on each call, so callers must first wait for it to exist,
        // or getView is called on null.
        View view = activity.getSupportFragmentManager().findFragmentByTag("SearchResultFragment").getView();
        return view.findViewById(R.id.recycler);
    }

    @Test
    public void loadsTheNextPageAtTheEndOfTheList() throws Exception {
        search("星");
        AppDriver.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SearchResultFragment") != null
                && results().getAdapter().getItemCount() > 0);
        int first = results().getAdapter().getItemCount();

        // a drag up at the end of the list loads more
        results().scrollToPosition(first - 1);
        AppDriver.waitFor(() -> !results().canScrollVertically(1));
        View refresh = activity.findViewById(R.id.refreshView);
        long t = SystemClock.uptimeMillis();
        // A 200 pixel upward drag, from y 300 to 100, sent to the refresh layout over 100 ms.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        AppDriver.waitFor(() -> results().getAdapter().getItemCount() > first);
        // page 2: b4 from site 1, b5 from site 2
        assertEquals(first + 2, results().getAdapter().getItemCount());
    }

    private ViewGroup tags() {
        return activity.findViewById(R.id.history_container);
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.editor)).setText(keyword);
        activity.findViewById(R.id.searcher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void keepsSearchedKeywordsInTheHistory() throws Exception {
        // A keyword of only spaces opens no results and, as the count of two below shows, is not
        // kept in the history.
        search("  ");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SearchResultFragment"));

        search("云");
        search("星");
        // Back leaves the results and shows the history, newest first: 星 at index 0 and 云 at index
        // 1.
        activity.onBackPressed();
        AppDriver.waitFor(() -> tags() != null && tags().getChildCount() == 2);
        assertEquals("星", ((TextView) tags().getChildAt(0)).getText().toString());

        // a tap searches that keyword again
        tags().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("云", ((EditText) activity.findViewById(R.id.editor)).getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SearchResultFragment"));

        // a long press deletes one keyword, the trash icon all of them
        activity.onBackPressed();
        AppDriver.waitFor(() -> tags() != null && tags().getChildCount() == 2);
        // Searching 云 again moved it to the front, so index 0 is now 云; deleting it leaves only 星.
        tags().getChildAt(0).performLongClick();
        confirm();
        AppDriver.waitFor(() -> tags().getChildCount() == 1);
        assertEquals("星", ((TextView) tags().getChildAt(0)).getText().toString());
        // The trash icon also asks for confirmation, then clears what remains.
        activity.findViewById(R.id.history_delete).performClick();
        confirm();
        AppDriver.waitFor(() -> tags().getChildCount() == 0);
        // the history page came back three times; only its current view listens for changes
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(DBField.SearchHistory.CONTENT_URI).size());
    }
}
