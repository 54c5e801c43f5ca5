/*
 * Opens a category from Home's first column and checks CategoryMoreActivity: its title, the
 * category's first page, load-more at the list's end, and a reload when the interest changes. Home
 * is built with interest 0 against the stub sites, its more click yields the intent, and Home is
 * destroyed before the category screen is built from that intent.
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
import com.jalbenex.realbird.ireader.ui.AppDriver;
import com.jalbenex.realbird.ireader.StubSites;
import com.jalbenex.realbird.ireader.settings.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class CategoryMoreActivityTest {

    @Test
    public void moreOnAHomeColumnListsThatCategoryPageByPage() throws Exception {
        StubSites.start();
        BoundServices.registerDownloadService();
        // Interest 0 makes Home's first column the category whose title is asserted below.
        SettingManager.getInstance().setReadInterest(0);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View column = home.get().findViewById(R.id.column_001);
        assertEquals("玄幻", ((TextView) column.findViewById(R.id.title)).getText().toString());
        column.findViewById(R.id.more).performClick();
        Intent intent = shadowOf(home.get().getApplication()).getNextStartedActivity();
        // a device calls onServiceDisconnected only when the service dies, not on unbind
        shadowOf(home.get().getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        home.pause().stop().destroy();

        CategoryMoreActivity activity = Robolectric.buildActivity(CategoryMoreActivity.class, intent).setup().get();
        assertEquals("玄幻", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recycler);
        // A holder at position 1 means both books of the page are laid out.
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // page 1 of the category: only its books, not the channel's first page
        assertEquals("星河拾遗", title(list, 0));
        assertEquals("云间书", title(list, 1));

        // the next page is asked for at the end of the list; this category has no more
        View refresh = activity.findViewById(R.id.refreshView);
        TextView hint = refresh.findViewById(R.id.footer_hint);
        String complete = activity.getString(R.string.refresh_footer_hint_complete);
        pullUp(refresh);
        // The footer shows the loading hint straight after the pull, then the complete hint once
        // the empty next page comes back; the count stays at 2.
        assertEquals(activity.getString(R.string.alert_loading), hint.getText().toString());
        AppDriver.waitFor(() -> complete.equals(hint.getText().toString()));
        assertEquals(2, list.getAdapter().getItemCount());
        // a further pull asks for nothing
        pullUp(refresh);
        // With the list complete, a pull leaves the hint unchanged.
        assertEquals(complete, hint.getText().toString());

        // a new interest reloads the category from its first page
        activity.sendBroadcast(new Intent("com.jalbenex.realbird.ireader.BROADCAST_UPDATE_INTEREST"));
        AppDriver.idle();
        // The first fragment's loading view shows during the reload; waiting for it to hide means
        // the category's first page was fetched again, still two books.
        View loading = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.loading);
        AppDriver.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Sends down at y 300, a move to y 100 and up, 50 ms apart, all at x 100: an upward drag that
     * pulls the footer to ask for the next page.
     */
    private static void pullUp(View refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Reads the title text of the holder at a position; the holder must already be laid out, or
     * the lookup returns null and this throws.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title))
                .getText().toString();
    }
}
