/*
 * Base for all activities: onCreate caches the application context, the support fragment manager
 * and the settings, template and database singletons, and helper methods show and hide a progress
 * dialog. Subclasses must call super.onCreate before using any of these fields, since they are
 * null until then.
 */
package com.jalbenex.realbird.ireader.ui.abs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentManager;

import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.data.DatabaseOperator;
import com.jalbenex.realbird.ireader.settings.SettingManager;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String EXTRA_DATA = "extra_data";
    protected static final String TAG = "RealBird/APP";
    protected Context context;
    protected SettingManager settingManager;
    protected TemplateManager templateManager;
    protected FragmentManager fragmentManager;
    protected DatabaseOperator operator;

    private CommonDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is what subclasses use for inflation and for
        // building dialogs.
        context = getApplicationContext();
        fragmentManager = getSupportFragmentManager();
        settingManager = SettingManager.getInstance();
        templateManager = TemplateManager.getInstance();
        operator = DatabaseOperator.getInstance();
    }

    protected void showProgressDialog() {
        showProgressDialog(-1);
    }

    protected void showProgressDialog(int message) {
        // The dialog is built for each call, so each shows its own message.
        progressDialog = new CommonDialog.Builder(context, getSupportFragmentManager(),
                CommonDialog.STYLE.LOADING_NORMAL)
                .setCancelable(false)
                .setMessage(message)
                .build();
        // The field only keeps the most recent dialog, so dismissProgressDialog closes that one.
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Does nothing if no dialog has been shown.
        if (null != progressDialog)
            progressDialog.dismiss();
    }

    /**
     * 拦截多选模式
     */
    public ActionMode startSupportActionMode(@NonNull ActionModeCallback callback) {
        // Returns no ActionMode unless a subclass overrides it. Because it takes the narrower
        // ActionModeCallback type, calls passing that type pick this overload, not AppCompat's
        // startSupportActionMode(ActionMode.Callback).
        return null;
    }
}
