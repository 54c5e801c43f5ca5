/*
 * Activity that hosts one fragment from onCreateFragment in the container under the toolbar, after
 * giving the subclass the toolbar to set up.
 */
package com.jalbenex.realbird.ireader.ui.abs;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalbenex.realbird.ireader.R;

/**
 * fragment 容器
 */
public abstract class AbsFragmentActivity extends DarkStatusActivity {

    private static final String TAG = "RealBird/APP";

    protected Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Called on every onCreate, including re-creation, and replace then swaps out any fragment
        // the manager restored into the container.
        Fragment fragment = onCreateFragment();
        onActionBar(toolbar);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // With the default null tag the fragment cannot be found by tag unless a subclass
        // overrides tag().
        transaction.replace(R.id.container, fragment, tag());
        transaction.commit();
    }

    public abstract void onActionBar(Toolbar bar);

    public abstract Fragment onCreateFragment();

    public String tag() {
        return null;
    }
}
