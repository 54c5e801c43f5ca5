/*
 * Fills the container with include_webview, loads the URL string taken from EXTRA_DATA into its
 * WebView and sets the EXTRA_TITLE text as the action bar title. The up arrow closes the screen.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.abs.AbsContainerActivity;

/**
 * 网页: shows the page in extra_data under the title in extra_title.
 */
public class WebViewActivity extends AbsContainerActivity {

    public static final String EXTRA_TITLE = "extra_title";

    @Override
    public int filler() {
        return R.layout.include_webview;
    }

    @Override
    public void onCreateView(View filler, Bundle bundle) {
        WebView webView = filler.findViewById(R.id.webview);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_DATA));
        // The normal state is shown as soon as the load starts, because loadUrl returns before the
        // page has loaded.
        updateUI(TYPE_NORMAL);
    }

    @Override
    public void onActionBar(ActionBar bar) {
        // A missing EXTRA_TITLE gives a null title.
        bar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
