/*
 * Checks BookDetailActivity against the stub sites: the loaded detail, switching between its two
 * sources in the source dialog, keeping that dialog through a recreation, closing when opened
 * without a book, and adding to the shelf before opening chapters and reader. setUp starts the
 * stub sites, registers the download service and builds the activity from UiWait.detailIntent, so
 * each test begins with a detail screen that is still loading.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.BoundServices;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.AppDriver;
import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.StubSites;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.model.ReaderBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class BookDetailActivityTest {

    private ActivityController<BookDetailActivity> controller;
    private BookDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        StubSites.start();
        BoundServices.registerDownloadService();
        Intent intent = UiWait.detailIntent("星河拾遗");
        controller = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Serves as the readiness signal: tests wait for the source-change control to show before
     * acting on sources or the shelf.
     */
    private boolean sourcesReady() {
        return activity.findViewById(R.id.book_source_change).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheDetailAndSwitchesTheSource() throws Exception {
        // All three must hold at once: the description and latest chapter come from the stub page,
        // and the source list is ready.
        AppDriver.waitFor(() -> text(R.id.book_desc).startsWith("少年在废弃的观测站")
                && text(R.id.new_chapter).equals("第四章 山路") && sourcesReady());
        assertEquals(activity.getString(R.string.detail_activity_status_serialize), text(R.id.book_status));
        String source = text(R.id.book_source);

        activity.findViewById(R.id.source_layout).performClick();
        AppDriver.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("source dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("source dialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.list);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // Of the two sources, picks the row that is not the current one: if row 0 shows the
        // current source take 1, otherwise 0.
        int other = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.source))
                .getText().toString().equals(source) ? 1 : 0;
        String target = ((TextView) list.findViewHolderForAdapterPosition(other).itemView.findViewById(R.id.source))
                .getText().toString();
        list.findViewHolderForAdapterPosition(other).itemView.performClick();
        // Idling the main looper lets the confirmation dialog show before its positive button is
        // pressed; the displayed source then changes to the chosen one.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> text(R.id.book_source).equals(target));
    }

    @Test
    public void theSourceListStaysWhenTheScreenIsRecreated() throws Exception {
        AppDriver.waitFor(this::sourcesReady);
        activity.findViewById(R.id.source_layout).performClick();
        AppDriver.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("source dialog") != null);
        // recreate gives the controller a new activity instance, so the field is reassigned and
        // the restored dialog is looked up on it.
        activity = controller.recreate().get();
        AppDriver.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("source dialog");
        assertEquals(2, ((RecyclerView) dialog.getDialog().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void withoutABookTheDetailAndTheChapterListCloseAtOnce() {
        // Built with no intent extras, both screens finish during setup; each is then taken
        // through destroy.
        ActivityController<BookDetailActivity> detail = Robolectric.buildActivity(BookDetailActivity.class).setup();
        assertTrue(detail.get().isFinishing());
        detail.pause().stop().destroy();
        ActivityController<ChapterListActivity> chapters = Robolectric.buildActivity(ChapterListActivity.class).setup();
        assertTrue(chapters.get().isFinishing());
        chapters.pause().stop().destroy();
    }

    @Test
    public void addsTheBookToTheShelfAndOpensChaptersAndReader() throws Exception {
        AppDriver.waitFor(this::sourcesReady);
        activity.findViewById(R.id.add_bookshelf_layout).performClick();
        // Adding goes through the database, so the wait is on the shelf's size rather than on the
        // UI.
        AppDriver.waitFor(() -> BookDatabase.getInstance().readBookshelf().size() == 1);
        ReaderBook shelved = BookDatabase.getInstance().readBookshelf().get(0);
        assertEquals("星河拾遗", shelved.getTitle());
        // its download started through the bound service
        AppDriver.waitFor(() -> BookDatabase.getInstance().readDownload(shelved.getId()) != null);

        // while a source search runs the row only says so: tap until it opens, as a user would
        AppDriver.waitFor(() -> {
            // Each pass clicks once and reports whether an activity was started; peek leaves it
            // queued for the assertion below.
            activity.findViewById(R.id.book_all_chapter_layout).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        assertEquals(ChapterListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppDriver.waitFor(() -> {
            activity.findViewById(R.id.read_layout).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // The reader is started by action, so the intent's action is checked rather than a
        // component.
        assertEquals("com.jalbenex.realbird.reader.ACTION_READER", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
