/*
 * Builds the home screen: a search bar that opens search, and six CategoryGroupView columns, each
 * refreshed with its own Discover query. refreshData takes the default home site and its channel
 * for the current reading interest, then gives each column the same domain, path and param plus
 * the part at that column's index as its value. This runs when the view is created and again on
 * each interest-change broadcast. onDestroyView unregisters the receiver and empties the column
 * list.
 */
package com.jalbenex.realbird.ireader.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbenex.realbird.ireader.ETOApplication;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.crawler.model.Channel;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.model.Discover;
import com.jalbenex.realbird.ireader.settings.SettingManager;
import com.jalbenex.realbird.ireader.ui.abs.BaseFragment;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.widget.CategoryGroupView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private TemplateManager templateManager;
    private SettingManager settingManager;
    /**
     * Filled in onCreateView and emptied in onDestroyView. Its order decides which channel part
     * each column shows.
     */
    private List<CategoryGroupView> groupViews;
    private IntentFilter intentFilter;

    public HomeFragment() {
        groupViews = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        rootView.findViewById(R.id.search_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextUtil.startSearchActivity(requireContext());
            }
        });

        // column_001 gets parts[0] through column_006 gets parts[5], so the channel needs at least
        // six parts or get(index) throws.
        groupViews.add(rootView.findViewById(R.id.column_001));
        groupViews.add(rootView.findViewById(R.id.column_002));
        groupViews.add(rootView.findViewById(R.id.column_003));
        groupViews.add(rootView.findViewById(R.id.column_004));
        groupViews.add(rootView.findViewById(R.id.column_005));
        groupViews.add(rootView.findViewById(R.id.column_006));

        // Managers are looked up on the application object each time a view is created.
        templateManager = ETOApplication.get(context.getApplicationContext()).getTemplateManager();
        settingManager = ETOApplication.get(context.getApplicationContext()).getSettingManager();

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalbenex.realbird.ireader.BROADCAST_UPDATE_INTEREST");
        // Registered per view and paired with the unregister in onDestroyView.
        context.registerReceiver(receiver, intentFilter);

        refreshData();

        return rootView;
    }

    private void refreshData() {
        Site site = templateManager.getDefaultHomeSite();
        // With no default site, the columns keep whatever they already show.
        if(site == null) {
            return;
        }

        int gender = settingManager.getReadInterest();
        Channel.Gender genderTag = templateManager.getChannelGender(site.domain, gender);

        int index = 0;
        for(CategoryGroupView groupView: groupViews) {
            Discover discover = new Discover();
            discover.setDomain(site.domain);
            discover.setUrl(genderTag.path);
            discover.setParam(genderTag.param);
            discover.setName(genderTag.label);
            // Example: on the third pass index is 2, so column_003 gets the id of the third part
            // as its value.
            discover.setValue(genderTag.parts.get(index).id);
            discover.setName(genderTag.parts.get(index).name);

            groupView.refresh(discover);
            index++;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jalbenex.realbird.ireader.BROADCAST_UPDATE_INTEREST".equals(intent.getAction())) {
                refreshData();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the next onCreateView would add six more views after the stale ones and
        // refreshData would index past the sixth part.
        groupViews.clear();

        if (intentFilter != null) {
            // Only unregisters if the filter shows a registration is still active, then clears it
            // so this runs at most once per view.
            context.unregisterReceiver(receiver);
            intentFilter = null;
        }
    }
}
