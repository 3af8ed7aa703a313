/*
 * Builds a two-tab ride screen, with Scheduled and History tabs whose contents come from
 * ScheduledFragment and HistoryFragment inside a FragmentTabHost. onCreate inflates the layout,
 * sets up the header so its button finishes the activity, adds the tabs and gives each tab's view
 * its own background selector. configureTabs recolours the tab titles so that only the current tab
 * stands out. It runs once during setup and again on every tab change.
 */
package com.daldetia.theride.menu.history;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivityWithHeader;

public class RideHistoryV2Activity extends BaseActivityWithHeader {
    /**
     * Found in the inflated layout under android.R.id.tabhost; configureTabs reads it, so it must
     * be set before that method first runs.
     */
    private FragmentTabHost mTabHost;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.ride_history_v2_layout, null);

        setContentView(view);
        getHeader().setTitleLabel(getResources().getString(R.string.my_rides));
        // The header acts as a sub page whose close button is relabelled Back and simply finishes
        // this activity.
        getHeader().setSubPage();
        getHeader().getCloseButton().setText(getResources().getString(R.string.Back));
        getHeader().getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initiate the tabHost
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // setup the tabHost
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // we define two tabIcons, the second one uses the left tab layout
        TabIcon leftTabIcon = new TabIcon(this, null, false);
        leftTabIcon.setTabName(getResources().getString(R.string.Scheduled));

        TabIcon rightTabIcon = new TabIcon(this, null, true);
        rightTabIcon.setTabName(getResources().getString(R.string.History));

        // initiation of the tabs
        TabHost.TabSpec spec1 = mTabHost.newTabSpec("parent1").setIndicator(getResources().getString(R.string.Scheduled), null);
        TabHost.TabSpec spec2 = mTabHost.newTabSpec("parent2").setIndicator(getResources().getString(R.string.History), null);

        //add the tabs
        mTabHost.addTab(spec1, ScheduledFragment.class, null);
        mTabHost.addTab(spec2, HistoryFragment.class, null);

        TabWidget tabWidget = mTabHost.getTabWidget();
        View leftTabView = tabWidget.getChildAt(0);
        // Each side gets its own selector drawable, so the two tabs can draw differently when
        // selected and when not.
        leftTabView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.left_tab_selector, null));
        View rightTabView = tabWidget.getChildAt(1);
        rightTabView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.right_tab_selector, null));

        //add listener to the change of tabs
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                configureTabs();
            }
        });

        // Colours the titles for the starting tab, because no change event has fired yet.
        configureTabs();

        mTabHost.newTabSpec("res").getTag();

        // hide the tab strip
        mTabHost.getTabWidget().setStripEnabled(false);
        // remove the dividers between tabs
        mTabHost.getTabWidget().setDividerDrawable(null);
        // select the first tab of the tabHost
        mTabHost.setCurrentTab(0);
    }

    /**
     * Gets the colour in two passes: it first sets every title to "#FDB611", then sets the current
     * tab's title to "#FFFFFF". With two tabs and History current, Scheduled ends up "#FDB611" and
     * History "#FFFFFF". Each title view is looked up under android.R.id.title in the default text
     * indicator made by setIndicator, and cast to TextView.
     */
    private void configureTabs() {
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FDB611"));
        }

        // Runs after the loop, so the current tab's colour overwrites the one the loop just gave
        // it.
        TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
    }
}
