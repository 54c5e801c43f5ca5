/*
 * Base activity showing a toolbar over a three-state page: a loading view, an error view with a
 * retry button, and a content container. onCreate inflates the subclass layout named by filler()
 * into the container, passes it to onCreateView, then sets up the action bar and calls the
 * onActionBar hook. updateUI then shows one of the three states and hides the other two.
 */
package com.jalbenex.realbird.ireader.ui.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.widget.BubbleButton;

public abstract class AbsContainerActivity extends DarkStatusActivity {
    /**
     * States accepted by updateUI; any other value leaves the views unchanged.
     */
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_NORMAL = 2;
    private static final String TAG = "RealBird/APP";
    protected Toolbar toolbar;
    protected FrameLayout container;
    private View loadingView, errorView;
    private TextView errorNotice;
    private TextView loadingNotice;
    private BubbleButton button;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        errorView = findViewById(R.id.unavailable);
        errorNotice = errorView.findViewById(R.id.error_notice);
        loadingView = findViewById(R.id.loading);
        loadingNotice = loadingView.findViewById(R.id.loading_notice);
        button = errorView.findViewById(R.id.to_try);
        container = findViewById(R.id.container);
        // Inflated with the application context cached by BaseActivity.onCreate, and with no
        // parent, so layout_ attributes on the filler's root element are not applied.
        View fillerContainer = LayoutInflater.from(context).inflate(filler(), null, false);
        container.addView(fillerContainer);
        // Called after the filler is attached, so the subclass can look up its views and start
        // loading, usually by calling updateUI.
        onCreateView(fillerContainer, savedInstanceState);
        ActionBar bar = getSupportActionBar();
        // onActionBar runs only when an action bar exists; the up arrow and title are already
        // enabled when it runs.
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            onActionBar(bar);
        }
    }

    /**
     * Lets subclasses attach a retry action to the error view's button; null before onCreate.
     */
    public BubbleButton getTryButton() {
        return button;
    }

    public void updateUI(int type) {
        updateUI(type, 0);
    }

    /**
     * prompt is a string resource id, and values of 0 or less choose the default text; for example
     * updateUI(TYPE_ERROR) passes 0 and shows result_unknown_error. TYPE_NORMAL ignores prompt.
     */
    public void updateUI(int type, int prompt) {
        switch (type) {
            case TYPE_LOADING: {
                loadingView.setVisibility(View.VISIBLE);
                if (prompt > 0)
                    loadingNotice.setText(prompt);
                else
                    loadingNotice.setText(R.string.alert_loading);
                errorView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            }
            break;
            case TYPE_ERROR: {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                if (prompt > 0)
                    errorNotice.setText(prompt);
                else
                    errorNotice.setText(R.string.result_unknown_error);
                container.setVisibility(View.GONE);
            }
            break;
            case TYPE_NORMAL: {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Hook for per-screen action bar setup; it does nothing by default.
     */
    public void onActionBar(ActionBar bar) {
    }

    /**
     * Layout resource id of the page content placed inside the container.
     */
    public abstract int filler();

    public abstract void onCreateView(View filler, Bundle bundle);
}
