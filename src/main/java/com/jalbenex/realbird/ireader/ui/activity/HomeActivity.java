/*
 * Runs the main screen, where four fragments (home, bookshelf, discover, settings) sit in a pager
 * that stays in step with a bottom navigation bar. The toolbar title and its search item follow
 * the selected tab. Selecting a navigation item maps its menu id to a page index through the
 * pagers table and moves the pager. A page change on the pager side moves the bar's selection, so
 * either side drives the other. startSupportActionMode hides the toolbar and bar behind a custom
 * action mode and locks paging until the mode finishes. After the views are wired, a version check
 * runs, and a newer version leads to a confirm dialog that starts an APK download.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbenex.common.Logger;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.api.model.Version;
import com.jalbenex.realbird.ireader.download.DownloadAPK;
import com.jalbenex.realbird.ireader.ui.abs.ActionModeCallback;
import com.jalbenex.realbird.ireader.ui.abs.DarkStatusActivity;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;
import com.jalbenex.realbird.ireader.ui.fragment.BookshelfFragment;
import com.jalbenex.realbird.ireader.ui.fragment.DiscoverFragment;
import com.jalbenex.realbird.ireader.ui.fragment.FragmentAdapter;
import com.jalbenex.realbird.ireader.ui.fragment.HomeFragment;
import com.jalbenex.realbird.ireader.ui.fragment.SettingsFragment;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.VersionPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IVersionView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.widget.BottomNavigationViewEx;
import com.jalbenex.realbird.ireader.ui.widget.CustomActionMode;
import com.jalbenex.realbird.ireader.ui.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends DarkStatusActivity implements IVersionView {

    private static final String TAG = "RealBird/APP";

    private NoScrollViewPager viewPager;
    private Toolbar toolbar;
    private BottomNavigationViewEx navigationView;

    private ActionMode actionMode;

    /**
     * Number of pages. It sizes both tables below and is the offscreen page limit, so every page
     * fragment is kept once created.
     */
    private static final int MAX_PAGE = 4;

    /**
     * Page indexes must match the order in which the initializer adds fragments, because that list
     * is what the pager adapter receives.
     */
    private static final int PAGE_HOME = 0;
    private static final int PAGE_BOOKSHELF = 1;
    private static final int PAGE_DISCOVER = 2;
    private static final int PAGE_SETTINGS = 3;

    private final List<Fragment> fragments = new ArrayList<>(MAX_PAGE);
    /**
     * Maps bottom menu item ids to page indexes. It is static but filled by the instance
     * initializer, so each new activity writes the same four keys with the same values again.
     */
    private static SparseIntArray pagers = new SparseIntArray(MAX_PAGE);

    {
        // Runs for each instance before onCreate. The add order here is the page order, from home
        // at 0 to settings at 3.
        fragments.add(new HomeFragment());
        fragments.add(new BookshelfFragment());
        fragments.add(new DiscoverFragment());
        fragments.add(new SettingsFragment());

        pagers.put(R.id.menu_home, PAGE_HOME);
        pagers.put(R.id.menu_bookshelf, PAGE_BOOKSHELF);
        pagers.put(R.id.menu_discover, PAGE_DISCOVER);
        pagers.put(R.id.menu_settings, PAGE_SETTINGS);
    }

    private VersionPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ContextUtil.startDownloadService(this);

        toolbar = findViewById(R.id.toolbar);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.menu_search);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ContextUtil.startSearchActivity(context);
                // Returning false leaves the click unconsumed after the search screen is launched.
                return false;
            }
        });

        navigationView = findViewById(R.id.menu_bottom);
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            // Last page index applied by this listener. Starting at -1 means the first selection
            // always sets the title and the page.
            private int previous = -1;

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // SparseIntArray.get returns 0 for an id it does not hold, so an unmapped item
                // resolves to the home page.
                int pager = pagers.get(menuItem.getItemId());
                // Reselecting the current tab skips the title and pager update, but the search
                // item visibility below is still refreshed.
                if (previous != pager) {
                    previous = pager;
                    toolbar.setTitle(menuItem.getTitle());
                    viewPager.setCurrentItem(pager);
                }

                MenuItem searchItem = toolbar.getMenu().findItem(R.id.menu_search);
                if (searchItem != null) {
                    // Search is hidden on home (0) and settings (3), and shown on bookshelf (1)
                    // and discover (2).
                    if (pager == PAGE_SETTINGS || pager == PAGE_HOME) {
                        searchItem.setVisible(false);
                    } else {
                        searchItem.setVisible(true);
                    }
                }

                return true;
            }
        });
        navigationView.enableAnimation(false);
        navigationView.enableShiftingMode(false);
        navigationView.setItemHorizontalTranslationEnabled(false);
        navigationView.setTextSize(11);

        // States are matched in order: the selected state first, then the empty set as a
        // catch-all. Colors pair with states by index, so a selected item gets
        // navigation_item_selected and every other item gets navigation_item_normal.
        int[][] states = new int[][] {
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };

        int[] colors = new int[] {
                context.getResources().getColor(R.color.navigation_item_selected),
                context.getResources().getColor(R.color.navigation_item_normal)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        navigationView.setItemTextColor(colorStateList);
        navigationView.setItemIconTintList(colorStateList);

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar's selection in step when the page changes from the pager
                // side.
                navigationView.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOffscreenPageLimit(MAX_PAGE);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        navigationView.setupWithViewPager(viewPager);

        // Pager and bar both start explicitly on the home page.
        viewPager.setCurrentItem(PAGE_HOME);
        navigationView.setCurrentItem(PAGE_HOME);

        presenter = new VersionPresenter(this, this);
        presenter.checkVersion();
    }

    /**
     * Swaps in a CustomActionMode built on the action_mode and action_mode_bottom views. The
     * toolbar is removed from layout, the bottom bar is hidden but keeps its space (INVISIBLE),
     * and pager scrolling is locked. onSupportActionModeFinished undoes all three.
     */
    @Override
    public ActionMode startSupportActionMode(ActionModeCallback callback) {
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        findViewById(R.id.menu_bottom).setVisibility(View.INVISIBLE);

        actionMode = new CustomActionMode(this, findViewById(R.id.action_mode),
                findViewById(R.id.action_mode_bottom), callback);
        ((CustomActionMode) actionMode).start();
        viewPager.setNoScroll(true);

        return actionMode;
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        Logger.i(TAG, "onSupportActionModeStarted");
    }

    /**
     * Restores the views and paging that startSupportActionMode changed. It also clears
     * actionMode, which onBackPressed checks.
     */
    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        Logger.i(TAG, "onSupportActionModeFinished");

        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_bottom).setVisibility(View.VISIBLE);
        actionMode = null;
        viewPager.setNoScroll(false);
    }

    @Override
    public void onBackPressed() {
        // Back first ends an open action mode. Only when no mode is open does it leave the screen.
        if (actionMode != null) {
            actionMode.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * These IVersionView load callbacks are left empty.
     */
    @Override
    public void onStartLoad(int loadType) {

    }

    @Override
    public void onFinishLoad(int loadType, boolean success) {

    }

    @Override
    public void onLoadError(int loadType, int errCode) {

    }

    @Override
    public void onVersionCheck(final Version version) {
        // Only a version code above 1002 offers the update. For example, 1003 shows the dialog,
        // while 1002 or lower does nothing.
        if (version.getVersionCode() > 1002) {
            showDownloadDialog(version.getUrl());
        }
    }

    /**
     * Builds a cancelable confirm dialog. OK runs DownloadAPK with the given URL, and Cancel
     * passes no listener.
     */
    private void showDownloadDialog(final String url) {
        new CommonDialog.Builder(context, getSupportFragmentManager(), CommonDialog.STYLE.CONFIRM)
                .setCancelable(true).setTitle(R.string.alert_tips_common).setMessage(R.string.check_version_new)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DownloadAPK(HomeActivity.this).execute(url);
                    }
                }).setNegativeButton(R.string.alert_cancel, null).build().show();
    }
}
