/*
 * For every subclass, switches the window's status bar to light mode right after BaseActivity's
 * onCreate, so the bar's icons are drawn dark.
 */
package com.jalbenex.realbird.ireader.ui.abs;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Screens with a light background: the status bar draws dark icons on it.
 */
public abstract class DarkStatusActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces all the decor view's system UI visibility flags with this single flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
