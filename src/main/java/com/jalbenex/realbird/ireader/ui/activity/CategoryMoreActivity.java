/*
 * Reads the Discover from the launching Intent's EXTRA_DATA, shows its name as the toolbar title
 * and hands the same Parcelable to a new DiscoverFragment, which does the listing. The up arrow
 * closes the screen.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalbenex.realbird.ireader.model.Discover;
import com.jalbenex.realbird.ireader.ui.abs.AbsFragmentActivity;
import com.jalbenex.realbird.ireader.ui.fragment.DiscoverFragment;

/**
 * 分类更多: a category's books page by page, in a DiscoverFragment given the Discover.
 */
public class CategoryMoreActivity extends AbsFragmentActivity {

    @Override
    public void onActionBar(Toolbar bar) {
        Discover discover = getIntent().getParcelableExtra(EXTRA_DATA);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without the extra, the toolbar keeps whatever title it already had.
        if (discover != null) {
            getSupportActionBar().setTitle(discover.getName());
        }
    }

    @Override
    public Fragment onCreateFragment() {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle arguments = new Bundle();
        // Stored under the same key, so DiscoverFragment reads it as EXTRA_DATA; a missing extra
        // is stored as null.
        arguments.putParcelable(EXTRA_DATA, getIntent().getParcelableExtra(EXTRA_DATA));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String tag() {
        return DiscoverFragment.tag();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes this activity and returns to whatever screen started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
