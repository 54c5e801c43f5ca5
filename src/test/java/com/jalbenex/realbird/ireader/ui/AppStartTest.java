/*
 * Starts the stub API server, drives the app's first run into Home through AppDriver, waits for
 * its columns, then renders the window's decor view into a bitmap and saves it as a PNG. Native
 * graphics mode and the fixed w360dp-h640dp-xhdpi qualifiers make the drawing real pixels at a
 * known size.
 */
package com.jalbenex.realbird.ireader.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.api.ApiServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: the stub sites and API server, then the app from its launcher intent through the first run
 * into Home; what shows is written to target/screenshots/home.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsTheAppAndWritesAScreenshotOfHome() throws Exception {
        // The update check asks the stub API server, which answers with this build's version.
        Closeable api = ApiServer.start(8603, 1002, null);
        AppDriver app = new AppDriver();
        HomeActivity home = app.firstRunToHome();
        // Waiting for the columns first makes the screenshot show loaded content rather than an
        // empty Home.
        app.waitForColumns(home);

        View decor = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/home.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The check is only that something was written; the picture's pixels are not compared.
        assertTrue(file.length() > 0);
        app.close();
        api.close();
    }
}
