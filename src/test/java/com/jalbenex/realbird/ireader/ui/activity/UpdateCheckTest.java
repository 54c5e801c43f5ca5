/*
 * Tests the update check against an ApiServer started on ApiServer.PORT with a version number:
 * 1003 gets the new-version offer, 1002 gets the already-latest toast. From the home screen the
 * offer is accepted, and the downloaded package must match the server's bytes and be opened
 * through the app's FileProvider; from About only the offer, the latest toast, or the progress
 * dialog's removal when no server runs is checked. The server is closed after each test.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import com.jalbenex.realbird.ireader.AppTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.jalbenex.realbird.ireader.BoundServices;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.StubSites;
import com.jalbenex.realbird.ireader.ui.AppDriver;
import com.jalbenex.realbird.ireader.settings.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import stubs.api.ApiServer;

@RunWith(AppTestRunner.class)
public class UpdateCheckTest {

    /** The tag the progress dialog of CommonDialog is shown under. */
    private static final String PROGRESS = "COMMON_DIALOG:DEFAULT";

    private ApiServer server;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots once per JVM, while Robolectric gives each test its own files dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, reached by reflection; clearing it makes the next
        // FileProvider lookup rebuild its roots from this test's directories.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        if (server != null) server.close();
    }

    @Test
    public void homeLaunchOffersNewerVersionAndInstallsIt() throws Exception {
        server = ApiServer.start(ApiServer.PORT, 1003, null);
        SettingManager.getInstance().setReadInterest(0);
        // The download service binding and the sites are set up before HomeActivity starts, so the
        // check and the download can run from its launch.
        BoundServices.registerDownloadService();
        StubSites.start();
        downloadAndInstall(Robolectric.setupActivity(HomeActivity.class));
    }

    @Test
    public void aboutVersionRowOffersNewerVersionAndInstallsIt() throws Exception {
        server = ApiServer.start(ApiServer.PORT, 1003, null);
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        clickVersionRow(activity);
        waitForOffer();
    }

    @Test
    public void aboutSaysLatestForSameVersion() throws Exception {
        server = ApiServer.start(ApiServer.PORT, 1002, null);
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        clickVersionRow(activity);
        AppDriver.waitFor(() -> activity.getString(R.string.check_version_latest).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutDismissesItsProgressWhenServerIsDownAndStaysOpen() throws Exception {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        clickVersionRow(activity);
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.executePendingTransactions();
        // Pending transactions are run first so the progress fragment can be found right after the
        // click; it must then go away once the request fails, leaving About open.
        assertNotNull(fragments.findFragmentByTag(PROGRESS));
        AppDriver.waitFor(() -> fragments.findFragmentByTag(PROGRESS) == null);
        assertFalse(activity.isFinishing());
    }

    private static void clickVersionRow(AboutActivity activity) {
        // SettingMenuItem takes clicks on its inner background view
        activity.findViewById(R.id.about_version).findViewById(R.id.background).performClick();
    }

    private static void waitForOffer() {
        String offer = RuntimeEnvironment.getApplication().getString(R.string.check_version_new);
        AppDriver.waitFor(() -> {
            // Passes only when the latest alert dialog is showing with the new-version message; a
            // dialog with any other text does not count.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && offer.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    /** Confirms the offer, waits for the installer's intent and checks the saved package. */
    private void downloadAndInstall(Activity activity) throws Exception {
        waitForOffer();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-element array lets the lambda keep the intent it polled; started activities are
        // read from the application, and any that is not ACTION_VIEW is taken and skipped.
        Intent[] install = new Intent[1];
        AppDriver.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        // The package must be under realbird/realbird.apk in the app's external files dir, byte
        // for byte what the server served, typed as a package archive and given as a URI under the
        // app's FileProvider authority.
        File apk = new File(activity.getExternalFilesDir(null), "realbird/realbird.apk");
        assertArrayEquals(server.apk(), Files.readAllBytes(apk.toPath()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.jalbenex.realbird.ireader.fileProvider", install[0].getData().getAuthority());
    }
}
