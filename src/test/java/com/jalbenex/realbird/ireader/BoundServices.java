/*
 * Registers a real DownloadService with Robolectric's shadow Application, so that screens binding
 * to it get its binder.
 */
package com.jalbenex.realbird.ireader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.jalbenex.realbird.ireader.service.DownloadService;
import com.jalbenex.realbird.ireader.ui.util.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric hands bindService a null binder unless told which service answers: this gives the
 * screens that bind the download service a real one, as a device would.
 */
public final class BoundServices {

    private BoundServices() {
    }

    /**
     * Creates the service through its lifecycle, then maps an intent with the service action and
     * the app's package to that component and to the binder from onBind; binds whose intent equals
     * this one receive it, and the service is returned for the test to inspect.
     */
    public static DownloadService registerDownloadService() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Constants.ACTION_DOWNLOAD_SERVICE);
        intent.setPackage(application.getPackageName());
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(application, DownloadService.class), service.onBind(intent));
        return service;
    }
}
