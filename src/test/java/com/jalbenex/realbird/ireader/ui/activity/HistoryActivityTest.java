/*
 * Checks that a book opened in the reader but never shelved shows up in the reading history, and
 * that the history's selection mode deletes it. The book is reached through UiWait's search, its
 * detail page and the read button; HistoryActivity is then built fresh and must list exactly that
 * one book.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.BoundServices;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.AppDriver;
import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.StubSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listsABookReadButNotShelvedAndDeletesIt() throws Exception {
        StubSites.start();
        BoundServices.registerDownloadService();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                UiWait.detailIntent("长街星火")).setup().get();
        // The source-change button turns visible once the detail has loaded the book, and only
        // then is the read button clicked; the wait on a started activity confirms the reader was
        // launched before the history is opened.
        AppDriver.waitFor(() -> detail.findViewById(R.id.book_source_change).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.read_layout).performClick();
        AppDriver.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("长街星火", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.title)).getText().toString());

        // a long press starts selection with that book, delete removes it after confirmation
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        activity.findViewById(R.id.action_mode_bottom).findViewById(R.id.menu_delete).performClick();
        // Idling the main looper lets the confirmation dialog be shown before the latest dialog is
        // fetched; its positive button confirms the deletion, and the list then empties.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }
}
