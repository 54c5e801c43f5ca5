/*
 * Drives Home through AppDriver's first run and checks each of its four tabs: tab switching and
 * toolbar state, the Home columns' links, the Discover list's pull-to-refresh and load-more,
 * opening and deleting a shelved book, and the Settings rows. Every test builds a fresh AppDriver
 * in setUp and closes it in tearDown, while home is assigned inside each test, so page and tab
 * work only after firstRunToHome. Activities a click starts are read back with app.next or
 * app.nextIntent, and AppDriver.idle or waitFor lets queued and background work finish before the
 * checks.
 */
package com.jalbenex.realbird.ireader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andview.refreshview.XRefreshView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.activity.BookDetailActivity;
import com.jalbenex.realbird.ireader.ui.activity.CategoryMoreActivity;
import com.jalbenex.realbird.ireader.ui.activity.HomeActivity;
import com.jalbenex.realbird.ireader.ui.activity.ReaderActivity;
import com.jalbenex.realbird.ireader.ui.activity.SearchActivity;

import com.jalbenex.common.utility.ReadableUtil;
import com.jalbenex.realbird.ireader.ETOApplication;
import com.jalbenex.realbird.ireader.settings.SettingManager;
import com.jalbenex.realbird.ireader.ui.activity.AboutActivity;
import com.jalbenex.realbird.ireader.ui.activity.HistoryActivity;
import com.jalbenex.realbird.ireader.ui.util.Constants;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.model.ReaderBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
public class HomeTest {

    private AppDriver app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Reads a tab's root view through the pager adapter's getItem; the tests call it only after
     * switching to that tab, so the page's view is in place.
     */
    private View page(int index) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Clicks a bottom-navigation item by id and idles the main looper so the page switch and
     * toolbar update land before the caller asserts.
     */
    private void tab(int id) {
        home.findViewById(id).performClick();
        AppDriver.idle();
    }

    @Test
    public void tabsSwitchAndTheSearchItemOpensSearch() throws Exception {
        home = app.firstRunToHome();
        ViewPager pager = home.findViewById(R.id.viewpager);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.menu_search);
        assertFalse(search.isVisible());
        // Starts on the bookshelf rather than home, since the pager opens on page 0, so each click
        // moves to a new page; the tab-to-page mapping is bookshelf 1, discover 2, settings 3,
        // home 0.
        int[] tabs = {R.id.menu_bookshelf, R.id.menu_discover, R.id.menu_settings, R.id.menu_home};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(((BottomNavigationView) home.findViewById(R.id.menu_bottom)).getMenu()
                    .findItem(tabs[i]).getTitle(), toolbar.getTitle());
            // The search item shows only on pages 1 and 2, bookshelf and discover; settings, page
            // 3, gives false.
            assertEquals(pages[i] == 1 || pages[i] == 2, search.isVisible());
        }
        tab(R.id.menu_discover);
        toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        assertTrue(app.next() instanceof SearchActivity);
    }

    @Test
    public void homeBooksOpenTheirDetailAndMoreOpensTheCategory() throws Exception {
        home = app.firstRunToHome();
        app.waitForColumns(home);
        View column = home.findViewById(R.id.column_001);
        RecyclerView recycler = column.findViewById(R.id.recycler);
        // The column's first book holder exists only because waitForColumns let its data load and
        // lay out.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(app.next() instanceof BookDetailActivity);
        home.findViewById(R.id.search_background).performClick();
        assertTrue(app.next() instanceof SearchActivity);
        column.findViewById(R.id.more).performClick();
        assertTrue(app.next() instanceof CategoryMoreActivity);
    }

    @Test
    public void discoverListsACategoryRefreshesAndLoadsTheNextPage() throws Exception {
        home = app.firstRunToHome();
        tab(R.id.menu_discover);
        View view = page(2);
        final RecyclerView recycler = view.findViewById(R.id.recycler);
        final XRefreshView refresh = view.findViewById(R.id.refreshView);
        AppDriver.waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        final int first = recycler.getAdapter().getItemCount();

        // An upward drag from y 200 to 100 pulls from the bottom to load the next page; the wait
        // also needs mPullLoading to clear, so the list has settled before its count is taken.
        drag(refresh, 200, 100);
        AppDriver.waitFor(() -> recycler.getAdapter().getItemCount() > first && !refresh.mPullLoading);
        final int more = recycler.getAdapter().getItemCount();
        recycler.scrollToPosition(0);
        // The refresh drag is meant to start at the top of the list, so wait until the list can no
        // longer scroll up.
        AppDriver.waitFor(() -> !recycler.canScrollVertically(-1));
        drag(refresh, 100, 600);
        AppDriver.waitFor(() -> recycler.getAdapter().getItemCount() < more);
        // Refreshing reloads only the first page, so the count falls back from more to exactly
        // first.
        assertEquals(first, recycler.getAdapter().getItemCount());
    }

    /**
     * Sends four events 50 ms apart at the view's horizontal centre: down at fromY, a move a
     * quarter of the way, a move to toY and up there. For fromY 200 and toY 100 the y values are
     * 200, 175, 100, 100. Each event is recycled after dispatch and the looper is idled once at
     * the end.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {fromY, fromY + (toY - fromY) / 4, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        AppDriver.idle();
    }
    /**
     * Stores a bookshelf book that points at the local stub site and returns what saveBook gives
     * back, which the clean-storage test uses for its md5.
     */
    private ReaderBook shelve() {
        ReaderBook book = new ReaderBook();
        book.setTitle("星河拾遗");
        book.setAuthor("林秋白");
        book.setDomain("127.0.0.1:8601");
        book.setLink("http://127.0.0.1:8601/book/1");
        book.setBookshelf(true);
        return BookDatabase.getInstance().saveBook(book);
    }

    @Test
    public void aShelvedBookOpensTheReaderAndIsDeletedThroughSelectionMode() throws Exception {
        // the download service does not connect: the deletion goes on without it
        shadowOf(app.application).declareActionUnbindable(Constants.ACTION_DOWNLOAD_SERVICE);
        shelve();
        home = app.firstRunToHome();
        tab(R.id.menu_bookshelf);
        final RecyclerView grid = page(1).findViewById(R.id.recycler);
        // Exactly one item means the book stored by shelve is the only one on the shelf.
        AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        View item = grid.findViewHolderForAdapterPosition(0).itemView;
        item.performClick();
        // The reader is reached by an action-only intent; resolving it through the package manager
        // checks that the manifest maps that action to ReaderActivity.
        Intent reader = app.nextIntent();
        assertEquals("com.jalbenex.realbird.reader.ACTION_READER", reader.getAction());
        assertEquals("星河拾遗", ((ReaderBook) reader.getParcelableExtra("extras_reader_book")).getTitle());
        assertEquals(ReaderActivity.class.getName(),
                app.application.getPackageManager().resolveActivity(reader, 0).activityInfo.name);

        // A long click enters selection mode with this item selected, which is why the unselect
        // action is visible.
        item.performLongClick();
        AppDriver.idle();
        Menu top = ((Toolbar) home.findViewById(R.id.action_mode)).getMenu();
        Menu bottom = ((BottomNavigationView) home.findViewById(R.id.action_mode_bottom)).getMenu();
        assertTrue(top.findItem(R.id.menu_unselected).isVisible());
        top.performIdentifierAction(R.id.menu_unselected, 0);
        // With nothing selected the delete action is disabled; select all enables it again before
        // deleting.
        assertFalse(bottom.findItem(R.id.menu_delete).isEnabled());
        top.performIdentifierAction(R.id.menu_select_all, 0);
        bottom.performIdentifierAction(R.id.menu_delete, 0);
        AppDriver.idle();
        // The positive button confirms the deletion; the wait then needs both an empty grid and
        // the action-mode toolbar hidden.
        app.tapLatestDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 0
                && home.findViewById(R.id.action_mode).getVisibility() == View.GONE);
        // Checks that the book left storage, not only the adapter.
        assertEquals(0, BookDatabase.getInstance().readBookshelf().size());
    }

    @Test
    public void settingsOpenHistoryAboutAndTheInterestChoice() throws Exception {
        home = app.firstRunToHome();
        tab(R.id.menu_settings);
        View view = page(3);
        view.findViewById(R.id.setting_history).findViewById(R.id.background).performClick();
        assertTrue(app.next() instanceof HistoryActivity);
        view.findViewById(R.id.setting_about).findViewById(R.id.background).performClick();
        assertTrue(app.next() instanceof AboutActivity);
        view.findViewById(R.id.setting_interest).findViewById(R.id.background).performClick();
        // The interest chooser is the next started activity; picking the female option and
        // committing stores interest 1.
        Activity choose = app.next();
        choose.findViewById(R.id.female).findViewById(R.id.master_layout).performClick();
        choose.findViewById(R.id.commit).performClick();
        AppDriver.idle();
        assertTrue(choose.isFinishing());
        // Committing only finishes the chooser: nothing further starts, and Home's first column
        // takes the title of the matching category.
        assertEquals(null, app.nextIntent());
        assertEquals(1, SettingManager.getInstance().getReadInterest());
        TextView title = home.findViewById(R.id.column_001).findViewById(R.id.title);
        assertEquals("古言", title.getText().toString());
        TextView summary = view.findViewById(R.id.setting_interest).findViewById(R.id.menu_summary);
        assertEquals(app.application.getString(R.string.choose_interest_female), summary.getText().toString());

        // opened again, it shows the stored choice, and a commit without a tap keeps it
        view.findViewById(R.id.setting_interest).findViewById(R.id.background).performClick();
        choose = app.next();
        choose.findViewById(R.id.commit).performClick();
        AppDriver.idle();
        assertEquals(1, SettingManager.getInstance().getReadInterest());
    }

    @Test
    public void cleanStorageRemovesTheFoldersOfBooksOffTheShelf() throws Exception {
        ReaderBook book = shelve();
        home = app.firstRunToHome();
        String books = ETOApplication.get(app.application).getReaderConfigure().getRemoteBookPath();
        // kept is named by the shelved book's md5 and must survive; stale belongs to no shelved
        // book and holds one 2048-byte file, which sets the size the toast reports.
        File kept = new File(books, book.getMd5());
        File stale = new File(books, "stale");
        assertTrue(kept.mkdirs() && stale.mkdirs());
        Files.write(new File(stale, "1.pdc").toPath(), new byte[2048]);
        tab(R.id.menu_settings);
        page(3).findViewById(R.id.setting_storage).findViewById(R.id.background).performClick();
        AppDriver.idle();
        app.tapLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Cleaning ends with a toast, so its appearance is the signal that the folders have been
        // handled.
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(stale.exists());
        assertTrue(kept.exists());
        // The message is the finish string formatted with ReadableUtil.sizeRound(2048), so only
        // the stale file's bytes count as freed.
        assertEquals(home.getString(R.string.setting_clean_finish, ReadableUtil.sizeRound(2048)),
                ShadowToast.getTextOfLatestToast());
    }
}
