package com.jalbenex.realbird.ireader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andview.refreshview.XRefreshView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.activity.BookDetailActivity;
import com.jalbenex.realbird.ireader.ui.activity.CategoryMoreActivity;
import com.jalbenex.realbird.ireader.ui.activity.HomeActivity;
import com.jalbenex.realbird.ireader.ui.activity.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private AppDriver app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        home = app.firstRunToHome();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private View page(int index) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private void tab(int id) {
        home.findViewById(id).performClick();
        AppDriver.idle();
    }

    @Test
    public void tabsSwitchAndTheSearchItemOpensSearch() throws Exception {
        ViewPager pager = home.findViewById(R.id.viewpager);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.menu_search);
        assertFalse(search.isVisible());
        int[] tabs = {R.id.menu_bookshelf, R.id.menu_discover, R.id.menu_settings, R.id.menu_home};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(((BottomNavigationView) home.findViewById(R.id.menu_bottom)).getMenu()
                    .findItem(tabs[i]).getTitle(), toolbar.getTitle());
            assertEquals(pages[i] == 1 || pages[i] == 2, search.isVisible());
        }
        tab(R.id.menu_discover);
        toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        assertTrue(app.next() instanceof SearchActivity);
    }

    @Test
    public void homeBooksOpenTheirDetailAndMoreOpensTheCategory() {
        app.waitForColumns(home);
        View column = home.findViewById(R.id.column_001);
        RecyclerView recycler = column.findViewById(R.id.recycler);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = app.nextIntent();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.hasExtra("extra_data") && detail.hasExtra("extra_source"));
        column.findViewById(R.id.more).performClick();
        assertEquals(CategoryMoreActivity.class.getName(), app.nextIntent().getComponent().getClassName());
    }

    @Test
    public void discoverListsACategoryRefreshesAndLoadsTheNextPage() {
        tab(R.id.menu_discover);
        View view = page(2);
        final RecyclerView recycler = view.findViewById(R.id.recycler);
        XRefreshView refresh = view.findViewById(R.id.refreshView);
        AppDriver.waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        final int first = recycler.getAdapter().getItemCount();

        drag(refresh, 200, 100);
        AppDriver.waitFor(() -> recycler.getAdapter().getItemCount() > first);
        final int more = recycler.getAdapter().getItemCount();
        recycler.scrollToPosition(0);
        drag(refresh, 100, 600);
        AppDriver.waitFor(() -> recycler.getAdapter().getItemCount() < more);
        assertEquals(first, recycler.getAdapter().getItemCount());
    }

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
}
