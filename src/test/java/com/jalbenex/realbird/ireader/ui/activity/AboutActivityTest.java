/*
 * Checks the About screen's rows: the two agreement rows each open WebViewActivity on a bundled
 * asset page with its title, the contact row opens ContactActivity, and ContactActivity's menu
 * saves its picture through the media content provider. Started intents are read from the shadow
 * application or activity, and the target activities are built with Robolectric.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(AppTestRunner.class)
public class AboutActivityTest {

    @Test
    public void opensBothPagesAndTheContactScreen() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Each row pairs an asset file name with the title its page must show; ids lists the rows
        // in the same order.
        String[][] rows = {{"user_service.html", "User Service Agreement"}, {"privacy_policy.html", "Privacy Policy"}};
        int[] ids = {R.id.service, R.id.policy};
        for (int i = 0; i < ids.length; i++) {
            // a row takes clicks on its inner background
            about.findViewById(ids[i]).findViewById(R.id.background).performClick();
            Intent intent = shadowOf(about.getApplication()).getNextStartedActivity();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            WebView webView = page.findViewById(R.id.webview);
            assertEquals("file:///android_asset/" + rows[i][0], shadowOf(webView).getLastLoadedUrl());
            assertEquals(rows[i][1], page.getSupportActionBar().getTitle());
            // Opening the asset throws if it does not exist, so this checks that the page is
            // really bundled.
            page.getAssets().open(rows[i][0]).close();
        }
        about.findViewById(R.id.about_contact).findViewById(R.id.background).performClick();
        assertEquals(ContactActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theContactMenuSavesTheImage() throws Exception {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Robolectric has no media provider: the picture's entry opens a file in its external storage
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "realbird/gongzhonghao.png");
        file.getParentFile().mkdirs();
        // Pins the ids the shadow resolver gives to inserts, so the Uri the save inserts matches
        // the one registered just below, whose writes go to the file.
        shadowOf(activity.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                Uri.parse("content://media/external/images/media/1"), () -> {
                    try {
                        return new FileOutputStream(file);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });

        shadowOf(activity).clickMenuItem(R.id.menu_save_contact);
        // save_path becomes visible once the save has finished, so the file is complete before it
        // is read.
        AppDriver.waitFor(() -> activity.findViewById(R.id.save_path).getVisibility() == View.VISIBLE);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        // A PNG file starts with one byte followed by the letters PNG, so bytes 1 to 3 show the
        // saved data is a PNG image.
        assertTrue(new String(head, 1, 3).equals("PNG"));
    }
}
