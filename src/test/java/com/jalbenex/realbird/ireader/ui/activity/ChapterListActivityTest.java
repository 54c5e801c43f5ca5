/*
 * Drives the chapter list end to end: a search opens the book detail, the detail's all-chapters
 * row starts ChapterListActivity, and the test checks the listed chapters, a pull-down that
 * reloads them, and the reader intent that a tapped chapter starts. Each step waits on the one
 * before it through AppDriver.waitFor, because the data loads off the main thread and the UI
 * changes only once it arrives.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.BoundServices;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.StubSites;
import com.jalbenex.realbird.ireader.ui.AppDriver;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.model.ReaderBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ChapterListActivityTest {

    @Test
    public void listsTheChaptersAndOpensTheReaderAtATappedOne() throws Exception {
        StubSites.start();
        BoundServices.registerDownloadService();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                UiWait.detailIntent("长街星火")).setup().get();
        // the chapter list opens from the detail, once the detail has stored the book's source
        BookDatabase db = BookDatabase.getInstance();
        // Waits until both the book row and its source row exist; readBook is looked up by title
        // and author, and a null book short-circuits before getId is called.
        AppDriver.waitFor(() -> {
            ReaderBook book = db.readBook("长街星火", "沈知意", false);
            return book != null && db.readerSource(book.getId(), book.getDomain()) != null;
        });
        // The click sits inside the wait, so a click made before the detail can start the list is
        // repeated until a started activity is recorded; peek leaves that intent in place for
        // getNextStartedActivity to take.
        AppDriver.waitFor(() -> {
            detail.findViewById(R.id.book_all_chapter_layout).performClick();
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ChapterListActivity activity = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // A view holder at position 2 means the third row is laid out, so all three chapters are
        // bound before the count and the titles are read.
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("第二章 来客", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.title)).getText().toString());

        // a pull down reloads the chapters from the site
        View refresh = activity.findViewById(R.id.refreshView);
        TextView hint = refresh.findViewById(R.id.hint);
        long t = SystemClock.uptimeMillis();
        // Down at y 100, moves to 200 and then 700, and up at 700, 50 ms apart: a 600 pixel pull,
        // enough that the header reads loading right after the up and loaded once the reload ends.
        float[] ys = {100, 200, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
        assertEquals(activity.getString(R.string.refresh_header_hint_loading), hint.getText().toString());
        AppDriver.waitFor(() -> activity.getString(R.string.refresh_header_hint_loaded).equals(hint.getText().toString()));
        assertEquals(3, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalbenex.realbird.reader.ACTION_READER", reader.getAction());
        // The tapped adapter position, 1, is passed on as the chapter extra, so the index is
        // zero-based like the adapter.
        assertEquals(1, reader.getIntExtra("extras_reader_chapter", -1));
    }
}
