package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.BoundServices;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.StubSites;
import com.jalbenex.realbird.ireader.settings.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class ChooseInterestActivityTest {

    @Test
    public void aNewInterestFromSettingsRebuildsHomeAndSettings() throws Exception {
        StubSites.start();
        BoundServices.registerDownloadService();
        SettingManager.getInstance().setReadInterest(0);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.menu_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View interest = home.findViewById(R.id.setting_interest);
        TextView summary = interest.findViewById(R.id.menu_summary);
        assertEquals(home.getString(R.string.choose_interest_male), summary.getText().toString());

        interest.findViewById(R.id.background).performClick();
        Intent intent = shadowOf(home.getApplication()).getNextStartedActivity();
        ChooseInterestActivity choose = Robolectric.buildActivity(ChooseInterestActivity.class, intent).setup().get();
        choose.findViewById(R.id.female).findViewById(R.id.master_layout).performClick();
        choose.findViewById(R.id.commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choose.isFinishing());

        assertEquals(1, SettingManager.getInstance().getReadInterest());
        assertEquals(home.getString(R.string.choose_interest_female), summary.getText().toString());
        TextView column = home.findViewById(R.id.column_001).findViewById(R.id.title);
        assertEquals("古言", column.getText().toString());

        // a device calls onServiceDisconnected only when the service dies, not on unbind
        shadowOf(home.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        controller.pause().stop().destroy();
    }
}
