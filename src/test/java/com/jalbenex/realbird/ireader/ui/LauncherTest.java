/*
 * Exercises LauncherActivity's first-run gate: the storage permission request, the agreement
 * dialog tagged AGREE_DIALOG, and the hand-off to ChooseInterestActivity or Home. Permissions are
 * denied or granted on the shadow application before or during a run, and the request results are
 * delivered to the activity by hand, since no user answers them. AppDriver starts the launcher and
 * reads back the activities it opens.
 */
package com.jalbenex.realbird.ireader.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.settings.SettingManager;
import com.jalbenex.realbird.ireader.ui.activity.ChooseInterestActivity;
import com.jalbenex.realbird.ireader.ui.activity.HomeActivity;
import com.jalbenex.realbird.ireader.ui.activity.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class LauncherTest {

    /**
     * Both storage permissions, in the order the launcher must request them; assertArrayEquals
     * checks that order too.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void refusingClosesTheAppAndTheNextStartAsksAgain() throws Exception {
        shadowOf(app.application).denyPermissions(STORAGE);
        FragmentActivity launcher = (FragmentActivity) app.launch();
        assertArrayEquals(STORAGE, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        app.nextIntent(); // the system's permission screen
        shadowOf(app.application).grantPermissions(STORAGE);
        // Granting first and then reporting success leaves the launcher to show the agreement
        // dialog next.
        launcher.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppDriver.idle();
        app.tapDialog(launcher, "AGREE_DIALOG", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(launcher.isFinishing());
        assertNull(app.nextIntent());
        // Declining finishes the launcher without starting anything and leaves the policy
        // unaccepted, so the second launch, now with permissions granted, shows the dialog again.
        assertFalse(SettingManager.getInstance().isAgreePolicy());

        launcher = (FragmentActivity) app.launch();
        app.tapDialog(launcher, "AGREE_DIALOG", DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.next() instanceof ChooseInterestActivity);
    }

    @Test
    public void aRefusalThenAGrantInTheAppSettingsGoesOn() throws Exception {
        shadowOf(app.application).denyPermissions(STORAGE);
        FragmentActivity launcher = (FragmentActivity) app.launch();
        app.nextIntent(); // the system's permission screen
        launcher.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppDriver.idle();
        // After a denial, the latest dialog's positive button sends the user to this app's details
        // page in the system settings.
        app.tapLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.nextIntent().getAction());
        shadowOf(app.application).grantPermissions(STORAGE);
        // Resuming the launcher, as a return from settings would, makes it check the permissions
        // again and move on to the agreement.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(launcher);
        AppDriver.idle();
        app.tapDialog(launcher, "AGREE_DIALOG", DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.next() instanceof ChooseInterestActivity);
    }

    @Test
    public void theAgreementStaysWhenTheLauncherIsRecreated() throws Exception {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        AppDriver.idle();
        // The dialog is still found by its tag on the recreated instance that launcher.get now
        // returns.
        launcher.recreate();
        AppDriver.idle();
        app.tapDialog(launcher.get(), "AGREE_DIALOG", DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.next() instanceof ChooseInterestActivity);
        // Built outside AppDriver, this launcher is taken down here by hand.
        launcher.pause().stop().destroy();
    }

    @Test
    public void aSecondStartGoesStraightToHomeEvenWithAHomeOpen() throws Exception {
        HomeActivity first = app.firstRunToHome();
        // a start from the launcher icon after one from the installer's "open" adds a second Home
        Activity launcher = app.launch();
        // With the first run done, the launcher finishes at once and opens another Home; both
        // Homes must have built their columns.
        assertTrue(launcher.isFinishing());
        HomeActivity second = app.next();
        assertNotNull(first.findViewById(R.id.column_001));
        assertNotNull(second.findViewById(R.id.column_001));
    }

    @Test
    public void aFirstRunLeftBeforeChoosingAnInterestChoosesAgain() throws Exception {
        FragmentActivity launcher = (FragmentActivity) app.launch();
        app.tapDialog(launcher, "AGREE_DIALOG", DialogInterface.BUTTON_POSITIVE);
        // Leaving after only the agreement means no interest was chosen, so the next launch shows
        // the chooser again rather than Home.
        app.next();
        app.close();
        app.launch();
        assertTrue(app.next() instanceof ChooseInterestActivity);
    }
}
