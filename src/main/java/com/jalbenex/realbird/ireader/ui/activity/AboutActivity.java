/*
 * Settings-style About screen placed in a container layout. It shows a fixed version label, opens
 * the bundled service and privacy pages in a web view, opens the contact screen and lets the user
 * check for an update. The version check goes through VersionPresenter, which answers through the
 * IVersionView callbacks. A progress dialog is shown on start and dismissed on error, finish or
 * result. A server version code above 1002 leads to a dialog offering to download the new APK.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.jalbenex.common.utility.ToastUtils;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.api.model.Version;
import com.jalbenex.realbird.ireader.download.DownloadAPK;
import com.jalbenex.realbird.ireader.ui.abs.AbsContainerActivity;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.VersionPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IVersionView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.widget.SettingMenuItem;

public class AboutActivity extends AbsContainerActivity implements IVersionView {
    private static final String TAG = "AboutActivity";

    private VersionPresenter presenter;

    @Override
    public int filler() {
        return R.layout.include_about;
    }

    /**
     * The version label set first is a fixed string, independent of the 1002 code compared in
     * onVersionCheck, so changing one does not change the other.
     */
    @Override
    public void onCreateView(View rootView, Bundle savedInstanceState) {
        ((SettingMenuItem)rootView.findViewById(R.id.about_version)).setMenuSummary("V1.0.02");
        rootView.findViewById(R.id.service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextUtil.startWebViewActivity(context, "file:///android_asset/user_service.html", context.getString(R.string.agree_content_user_service));
            }
        });

        rootView.findViewById(R.id.policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextUtil.startWebViewActivity(context, "file:///android_asset/privacy_policy.html", context.getString(R.string.agree_content_privacy_policy));
            }
        });

        rootView.findViewById(R.id.about_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.checkVersion();
            }
        });

        rootView.findViewById(R.id.about_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this, ContactActivity.class);
                startActivity(intent);
            }
        });
        // The presenter is created after the listeners, which only touch it when clicked, so it
        // exists by the time any of them runs.
        presenter = new VersionPresenter(this, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        // The item is reported as not consumed even when the Up button has finished the screen.
        return false;
    }

    @Override
    public void onVersionCheck(Version serverVersion) {
        dismissProgressDialog();
        // Example: a server code of 1003 opens the download dialog, while 1002 or lower only shows
        // the up-to-date toast.
        if(serverVersion.getVersionCode() > 1002) {
            showDownloadDialog(serverVersion.getUrl());
        } else {
            ToastUtils.show(context, R.string.check_version_latest);
        }
    }

    @Override
    public void onStartLoad(int type) {
        showProgressDialog(R.string.check_version);
    }

    @Override
    public void onLoadError(int type, int why) {
        dismissProgressDialog();
    }

    @Override
    public void onFinishLoad(int type, boolean success) {
        dismissProgressDialog();
    }

    @Override
    public void onActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.setting_item_about_title);
    }

    private void showDownloadDialog(final String downloadUrl) {
        // The dialog is cancelable, and only the positive button starts a download.
        new CommonDialog.Builder(context, getSupportFragmentManager(), CommonDialog.STYLE.CONFIRM)
                .setCancelable(true)
                .setTitle(R.string.alert_tips_common)
                .setMessage(R.string.check_version_new)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each confirmation starts a new DownloadAPK task with the server URL,
                        // bound to this activity.
                        new DownloadAPK(AboutActivity.this).execute(downloadUrl);
                    }
                }).setNegativeButton(R.string.alert_cancel, null)
                .build().show();
    }
}
