/*
 * Wraps Robolectric so UI tests can walk the app screen by screen. Construction starts the stub
 * sites, binds DownloadService for real and grants storage permissions; start, launch and next
 * build activities through ActivityController and keep every controller so that close can tear
 * them down. Each action ends by running the main looper, so the UI work it posts is done before
 * the test looks at the screen, and waitFor covers results that come from background threads.
 */
package com.jalbenex.realbird.ireader.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.BoundServices;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.StubSites;
import com.jalbenex.realbird.ireader.ui.activity.ChooseInterestActivity;
import com.jalbenex.realbird.ireader.ui.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives the app as a user would under Robolectric: starts activities from the intents the app
 * sends, taps dialog buttons, and waits on the main looper for async results.
 */
public class AppDriver {

    public final Application application = RuntimeEnvironment.getApplication();
    /**
     * Every controller started so far, oldest first; close walks the list backwards.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppDriver() throws Exception {
        StubSites.start();
        BoundServices.registerDownloadService();
        // a device calls onServiceDisconnected only when the service dies, not on unbind
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        // Granted up front, so screens that check for storage access find it without a prompt.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the activity an intent resolves to, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) throws Exception {
        // Resolution goes through the app's manifest, so a wrong action or component fails here
        // with the intent in the message.
        ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
        assertTrue("no activity for " + intent, info != null);
        // The resolved class is built with this intent, so the activity's getIntent returns it.
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    public Activity launch() throws Exception {
        // The launcher intent of the app's own package, which resolves to the activity its
        // manifest marks as the launcher.
        return start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
    }

    /** Starts the activity the app asked for last; fails when it asked for none. */
    public <T extends Activity> T next() throws Exception {
        // getNextStartedActivity consumes the intent, so each activity the app asked for is taken
        // only once.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return start(intent);
    }

    public Intent nextIntent() {
        // Takes the next started intent without starting anything, for intents that leave the app
        // or are only checked.
        return shadowOf(application).getNextStartedActivity();
    }

    /** Taps a button of the dialog fragment shown under tag. */
    public void tapDialog(FragmentActivity activity, String tag, int which) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue("no dialog " + tag, fragment != null);
        ((AlertDialog) fragment.getDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps a button of the dialog shown last. */
    public void tapLatestDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    public HomeActivity firstRunToHome() throws Exception {
        FragmentActivity launcher = (FragmentActivity) launch();
        // On a first run the agreement dialog is accepted, which starts the interest chooser, and
        // committing that starts Home.
        tapDialog(launcher, "AGREE_DIALOG", DialogInterface.BUTTON_POSITIVE);
        Activity choose = next();
        assertTrue(choose instanceof ChooseInterestActivity);
        choose.findViewById(R.id.commit).performClick();
        idle();
        return next();
    }

    /** Waits until each of Home's six columns lists books. */
    public void waitForColumns(HomeActivity home) {
        final int[] ids = {R.id.column_001, R.id.column_002, R.id.column_003, R.id.column_004,
                R.id.column_005, R.id.column_006};
        final View root = home.getWindow().getDecorView();
        waitFor(() -> {
            for (int id : ids) {
                // Each column's layout holds a RecyclerView with the id recycler; its adapter must
                // already be set, or getAdapter returns null and the wait fails.
                RecyclerView recycler = root.findViewById(id).findViewById(R.id.recycler);
                if (recycler.getAdapter().getItemCount() == 0) return false;
            }
            return true;
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // idleFor advances the looper clock by 20 ms, so delayed posts run too, which idle
                // would leave waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) return;
                // The 20 s limit is in wall-clock time, and sleeping between polls gives
                // background threads time to finish.
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Finishes every activity started here, newest first. */
    public void close() {
        // Newest first, so an activity is torn down before the one that started it; activities
        // that are already destroyed are skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        // Runs whatever the teardown posted to the main looper.
        idle();
    }
}
