package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.R;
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
        UiWait.until(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("第二章 来客", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.title)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        UiWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalbenex.realbird.reader.ACTION_READER", reader.getAction());
        assertEquals(1, reader.getIntExtra("extras_reader_chapter", -1));
    }
}
