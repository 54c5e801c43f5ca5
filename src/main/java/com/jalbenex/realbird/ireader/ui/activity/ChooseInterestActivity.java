/*
 * Lets the user choose a male or female reading interest, stored as 0 or 1 through settingManager.
 * The screen knows it was opened from settings when the "extra_data" extra equals SOURCE; it then
 * shows the toolbar, and otherwise hides it and goes on to HomeActivity after commit. The two
 * buttons only change the interest field and their selected states. Commit saves the value, sends
 * an update broadcast and closes the screen.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.abs.AbsContainerActivity;
import com.jalbenex.realbird.ireader.ui.widget.BubbleButton;
import com.jalbenex.realbird.ireader.ui.widget.InterestButton;

/**
 * 阅读偏好
 */
public class ChooseInterestActivity extends AbsContainerActivity {

    /**
     * Value of the "extra_data" extra that marks a launch from settings.
     */
    public static final String SOURCE = "from_settings";

    private InterestButton maleButton;
    private InterestButton femaleButton;
    private BubbleButton commitButton;

    /**
     * Current choice: 0 shows male as selected, 1 female.
     */
    private int interest = 0;

    /**
     * Controls toolbar visibility and whether commit opens HomeActivity.
     */
    private boolean fromSettings = false;

    @Override
    public void onActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.setting_item_interest_title);
    }

    @Override
    public void onCreateView(View container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing intent, or any other extra value, counts as not opened from settings.
        fromSettings = intent != null && SOURCE.equals(intent.getStringExtra("extra_data"));
        if (fromSettings) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        maleButton = container.findViewById(R.id.male);
        femaleButton = container.findViewById(R.id.female);
        commitButton = container.findViewById(R.id.commit);

        maleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The assignment inside the call updates the field and passes the same value to
                // toggle.
                toggle(interest = 0);
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toggle(interest = 1);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (interest >= 0) {
                    // The setting is saved before the broadcast, so any receiver that reads it
                    // gets the new choice.
                    settingManager.setReadInterest(interest);
                    sendUpdateBroadcast();
                    // Outside settings, commit moves on to HomeActivity; from settings, finishing
                    // just returns to the previous screen.
                    if (!fromSettings) {
                        Intent intent = new Intent();
                        intent.setClass(ChooseInterestActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });

        // The field follows what is shown, so a commit without a tap keeps the stored choice.
        toggle(interest = settingManager.getReadInterest() == 1 ? 1 : 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public int filler() {
        return R.layout.include_choose_interest;
    }

    /**
     * The parameter hides the field of the same name. Any value other than 1, including 0, selects
     * male.
     */
    private void toggle(int interest) {
        if (interest == 1) {
            maleButton.setSelected(false);
            femaleButton.setSelected(true);
        } else {
            maleButton.setSelected(true);
            femaleButton.setSelected(false);
        }
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent();
        // Receivers must match this action to hear about a new interest. The broadcast carries no
        // extras, so they have to read the setting themselves.
        intent.setAction("com.jalbenex.realbird.ireader.BROADCAST_UPDATE_INTEREST");
        sendBroadcast(intent);
    }
}
