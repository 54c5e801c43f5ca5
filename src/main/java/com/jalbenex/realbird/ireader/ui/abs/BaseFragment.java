/*
 * Base for fragments: onAttach caches the host activity, context and the settings, template and
 * database singletons, and helper methods show and hide one reused progress dialog. These fields
 * are null until onAttach.
 */
package com.jalbenex.realbird.ireader.ui.abs;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.data.DatabaseOperator;
import com.jalbenex.realbird.ireader.settings.SettingManager;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;

public abstract class BaseFragment extends Fragment {
    public static final String EXTRA_DATA = "extra_data";
    protected static final String TAG = "RealBird/APP";
    protected Activity activity;
    protected Context context;
    protected TemplateManager templateManager;
    protected SettingManager settingManager;
    protected DatabaseOperator operator;

    private CommonDialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = context;
        this.settingManager = SettingManager.getInstance();
        this.templateManager = TemplateManager.getInstance();
        this.operator = DatabaseOperator.getInstance();
    }

    protected void showProgressDialog() {
        showProgressDialog(-1);
    }

    protected void showProgressDialog(int message) {
        // The dialog is built only once and then reused, so its message stays the one from the
        // first call; showProgressDialog(a) followed later by showProgressDialog(b) shows message
        // a again.
        if (null == progressDialog) {
            // The dialog is shown through the parent fragment manager, the one that manages this
            // fragment.
            progressDialog = new CommonDialog.Builder(context, getParentFragmentManager(),
                    CommonDialog.STYLE.LOADING_NORMAL)
                    .setCancelable(false)
                    .setMessage(message)
                    .build();
        }
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (null != progressDialog)
            progressDialog.dismiss();
    }
}
