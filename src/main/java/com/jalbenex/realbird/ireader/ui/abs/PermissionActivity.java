/*
 * Base activity that runs a runtime permission check once its subclass has built its layout, and
 * reports a grant to itself through onResultPermission. onCreate asks PermissionUtil whether a
 * request is needed, then either requests or reports success at once. onResume repeats the request
 * until a result arrives, and after a denial it keeps checking for a grant made outside the app.
 * onRequestPermissionsResult sets the two flags and, on a denial it can name, shows a dialog that
 * either closes the screen or opens the app's settings page.
 */
package com.jalbenex.realbird.ireader.ui.abs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.util.PermissionUtil;

public abstract class PermissionActivity extends BaseActivity implements IPermissionCallback {
    /**
     * Set to this in onCreate, so subclass overrides of onResultPermission receive the result.
     */
    private IPermissionCallback permissionCallback;
    private boolean isNeedRequest = false;
    private boolean isNoPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout is built before the check, because onResultPermission(true) may run
        // synchronously a few lines below and expect its views.
        onLayout(savedInstanceState);
        permissionCallback = this;

        // Both flags start with the same value. After any result they always hold opposite values,
        // so onResume re-requests only until the first result arrives. After a denial, onResume
        // checks again, for a grant given in the app's settings meanwhile.
        isNoPermission = isNeedRequest = PermissionUtil.needRequestPermission(context);
        if(isNeedRequest) {
            PermissionUtil.requestPermission(this, requestPermission());
        } else {
            permissionCallback.onResultPermission(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before any result both flags are true, so the request repeats on each resume. After a
        // denial isNoPermission is false, so only the recheck branch can run.
        if(isNeedRequest && isNoPermission) {
            PermissionUtil.requestPermission(this, requestPermission());
        } else if(isNeedRequest && !PermissionUtil.needRequestPermission(context)) {
            isNeedRequest = false;
            permissionCallback.onResultPermission(true);
        }
    }

    /**
     * Passed as the request code to PermissionUtil and read back as a bit set in
     * onRequestPermissionsResult; subclasses override it.
     */
    public int requestPermission() {
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array leaves both flags as they were, so onResume asks again.
        if(grantResults.length > 0) {
            boolean isGranted = true;
            for(int grantResult : grantResults) {
                if(grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            isNeedRequest = !isGranted;
            isNoPermission = isGranted;
            String message = null;
            StringBuilder builder = new StringBuilder();
            if((requestCode & PermissionUtil.REQUEST_PERMISSION_STORAGE) != 0
                    && PermissionUtil.needRequestPermission(context, PermissionUtil.REQUEST_PERMISSION_STORAGE)) {
                builder.append(context.getString(R.string.permissions_storage)).append(", ");
            }

            if(!isGranted && builder.length()>0) {
                // Trims the trailing separator, e.g. "X, " becomes "X", before it is put into the
                // message.
                builder.delete(builder.lastIndexOf(","), builder.length());
                message = context.getString(R.string.permissions_not_granted, context.getString(R.string.app_name),
                        builder.toString());
            }

            if(!isGranted && !TextUtils.isEmpty(message)) {
                new AlertDialog.Builder(this)
                        .setTitle(message)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ContextUtil.openAppInfo(context);
                                dialogInterface.dismiss();
                            }
                        }).setCancelable(false)
                        .create().show();
            }
            // Only a grant is reported; a denial never calls onResultPermission(false).
            if(permissionCallback != null && isGranted) {
                permissionCallback.onResultPermission(true);
            }
        }
    }

    @Override
    public void onResultPermission(boolean isGranted) {
    }

    protected abstract void onLayout(Bundle savedInstanceState);
}
