package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.AppDriver;
import com.andview.refreshview.XRefreshView;
import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.StubSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ChapterListActivityTest {

    @Test
    public void listsTheChaptersAndOpensTheReaderAtATappedOne() throws Exception {
        StubSites.start();
        Intent book = UiWait.detailIntent("长街星火");
        Intent intent = new Intent().putExtras(book);
        ChapterListActivity activity = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("第二章 来客", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.title)).getText().toString());

        // a pull down reloads the chapters from the site
        XRefreshView refresh = activity.findViewById(R.id.refreshView);
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 200, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
        assertTrue(refresh.mPullRefreshing);
        AppDriver.waitFor(() -> !refresh.mPullRefreshing);
        assertEquals(3, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalbenex.realbird.reader.ACTION_READER", reader.getAction());
        assertEquals(1, reader.getIntExtra("extras_reader_chapter", -1));
    }
}
