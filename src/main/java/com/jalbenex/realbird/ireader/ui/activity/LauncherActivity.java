/*
 * Entry screen with no layout of its own. PermissionActivity first requests storage permission;
 * then, whatever the answer, the agreement dialog appears unless it was accepted before. Accepting
 * records the choice and moves on, while declining finishes the screen. next() opens
 * ChooseInterestActivity or HomeActivity and finishes this screen, so Back does not return to it.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jalbenex.realbird.ireader.ui.abs.PermissionActivity;
import com.jalbenex.realbird.ireader.ui.dialog.AgreeDialog;
import com.jalbenex.realbird.ireader.ui.util.PermissionUtil;

/**
 * 启动页: storage permission, then the agreement, then the interest choice on the first run or
 * HomeActivity.
 */
public class LauncherActivity extends PermissionActivity {

    @Override
    protected void onLayout(Bundle savedInstanceState) {
    }

    @Override
    public int requestPermission() {
        return PermissionUtil.REQUEST_PERMISSION_STORAGE;
    }

    @Override
    public void onResultPermission(boolean isGranted) {
        // isGranted is not consulted, so a refused permission leads down the same path as a
        // granted one.
        if (settingManager.isAgreePolicy()) {
            next();
            return;
        }
        new AgreeDialog.Builder(context, fragmentManager)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingManager.agreePolicy();
                        next();
                    }
                }).setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).build().show();
    }

    private void next() {
        // isFirst clears its flag when read, so it is asked only here, once the user has agreed.
        // A first run left before an interest was chosen still has none (-1): it chooses again.
        boolean first = settingManager.isFirst() || settingManager.getReadInterest() < 0;
        startActivity(new Intent(this, first ? ChooseInterestActivity.class : HomeActivity.class));
        finish();
    }
}
