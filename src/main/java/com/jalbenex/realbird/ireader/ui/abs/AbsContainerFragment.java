/*
 * Fragment version of the three-state page: it inflates include_common_container, places the
 * subclass layout from filler() in its container, and hands that view to the onCreateView(View,
 * Bundle) hook. updateUI shows loading, error or content and hides the rest. The views exist only
 * after the framework's onCreateView, so updateUI must not be called before then.
 */
package com.jalbenex.realbird.ireader.ui.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.widget.BubbleButton;

public abstract class AbsContainerFragment extends BaseFragment {
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_NORMAL = 2;
    private View loadingView;
    private TextView loadingNotice;
    private View errorView;
    private TextView errorNotice;
    private BubbleButton button;
    private FrameLayout containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned root to its container.
        View root = inflater.inflate(R.layout.include_common_container, container, false);
        errorView = root.findViewById(R.id.unavailable);
        errorNotice = errorView.findViewById(R.id.error_notice);
        button = errorView.findViewById(R.id.to_try);
        loadingView = root.findViewById(R.id.loading);
        loadingNotice = loadingView.findViewById(R.id.loading_notice);
        containerView = root.findViewById(R.id.container);
        // Inflated with no parent, so layout_ attributes on the filler's root element are ignored
        // before it is added to the container.
        View filler = inflater.inflate(filler(), null, false);
        containerView.addView(filler);
        onCreateView(filler, savedInstanceState);
        return root;
    }

    public void updateUI(int type) {
        updateUI(type, 0);
    }

    /**
     * Null until the view has been created.
     */
    public BubbleButton getTryButton() {
        return button;
    }

    /**
     * Same rules as the activity version: a positive prompt is a string resource id, any other
     * value uses the default text, TYPE_NORMAL ignores it, and unknown types change nothing.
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
                containerView.setVisibility(View.GONE);
            }
            break;
            case TYPE_ERROR: {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                if (prompt > 0)
                    errorNotice.setText(prompt);
                else
                    errorNotice.setText(R.string.result_unknown_error);
                containerView.setVisibility(View.GONE);
            }
            break;
            case TYPE_NORMAL: {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                containerView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    public abstract int filler();

    public abstract void onCreateView(View filler, Bundle bundle);
}
