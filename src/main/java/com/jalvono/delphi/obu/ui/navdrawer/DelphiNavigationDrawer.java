package com.jalvono.delphi.obu.ui.navdrawer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.BindableAdapter;
import com.jalvono.delphi.obu.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of the menu screens: it lists the app's top-level screens (those the
 * user's permissions allow and the app has registered) and a logout entry, opens the chosen screen
 * as a top-level screen (extra useNavigationDrawer) in place of the current one, and owns the
 * action bar's drawer toggle, through which Home opens and closes it. Screens opened without that
 * extra keep the drawer closed. Screens are named by class name, so the drawer needs none of them
 * to be built.
 */
public class DelphiNavigationDrawer {

    static final String EXTRA_USE_NAVIGATION_DRAWER = "useNavigationDrawer";

    private final DelphiConfigurationManager delphiConfigurationManager;
    private final DelphiRequestHelper requestHelper;

    private Activity activity;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerStateMonitor drawerStateMonitor;
    private DrawerStateMonitor.DrawerStateChangedListener drawerStateChangedListener;
    private final List<Entry> entries = new ArrayList<Entry>();

    @Inject
    public DelphiNavigationDrawer(DelphiConfigurationManager delphiConfigurationManager, DelphiRequestHelper requestHelper) {
        this.delphiConfigurationManager = delphiConfigurationManager;
        this.requestHelper = requestHelper;
    }

    /**
     * The toggle tying the drawer to the action bar's Home button; null before setLayout.
     */
    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Binds the drawer to the activity's drawer layout: makes the toggle, fills the drawer list
     * (the entry of the activity's own screen shown as chosen) and locks the drawer closed on a
     * screen that is not top level.
     */
    public void setLayout(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.obu__navdrawer_open,
                R.string.obu__navdrawer_close);
        drawerStateMonitor = new DrawerStateMonitor(drawerToggle);
        drawerStateMonitor.setDrawerStateChangedListener(drawerStateChangedListener);
        drawerLayout.setDrawerListener(drawerStateMonitor);

        createEntries();
        ListView drawerList = (ListView) drawerLayout.findViewById(R.id.obu__navdrawer_list);
        drawerList.setAdapter(new EntryAdapter(activity, entries));
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryChosen(entries.get(position));
            }
        });
        for (int i = 0; i < entries.size(); i++) {
            if (activity.getClass().getName().equals(entries.get(i).screen)) {
                drawerList.setItemChecked(i, true);
            }
        }

        if (!isTopLevel()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Lets the toggle handle Home (opening or closing the drawer); true when it did.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle != null && drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Sets the listener told when the drawer opens or closes; null for none.
     */
    public void setDrawerStateChangedListener(DrawerStateMonitor.DrawerStateChangedListener listener) {
        drawerStateChangedListener = listener;
        if (drawerStateMonitor != null) {
            drawerStateMonitor.setDrawerStateChangedListener(listener);
        }
    }

    private void createEntries() {
        entries.clear();
        addScreen(R.string.obu__navdrawer_dashboard, "com.jalvono.delphi.obu.ui.status.VehicleStatusActivity");
        addScreen(R.string.obu__navdrawer_location, "com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity");
        addScreen(R.string.obu__navdrawer_recentTrips, "com.jalvono.delphi.obu.ui.trip.RecentTripActivity");
        addScreen(R.string.obu__navdrawer_health, "com.jalvono.delphi.obu.ui.status.health.VehicleHealthActivity");
        addScreen(R.string.obu__navdrawer_alerts, "com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity");
        if (delphiConfigurationManager.isAccessKeyfobSupported()) {
            addScreen(R.string.obu__navdrawer_keyfob, "com.jalvono.delphi.obu.ui.keyfob.KeyfobActivity");
        }
        if (delphiConfigurationManager.isEcoDriveSupported()) {
            addScreen(R.string.obu__navdrawer_ecoDrive, "com.jalvono.delphi.obu.ui.ecodrive.EcoDriveActivity");
        }
        addScreen(R.string.obu__navdrawer_settings, "com.jalvono.delphi.obu.ui.settings.SettingsActivity");
        entries.add(new Entry(R.string.obu__navdrawer_logout, null));
    }

    /**
     * Adds the screen's entry if the app has the screen.
     */
    private void addScreen(int titleResId, String screen) {
        if (IntentUtil.isAvailable(activity, screenIntent(screen))) {
            entries.add(new Entry(titleResId, screen));
        }
    }

    private Intent screenIntent(String screen) {
        return new Intent().setClassName(activity, screen).putExtra(EXTRA_USE_NAVIGATION_DRAWER, true);
    }

    private void onEntryChosen(Entry entry) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (entry.screen == null) {
            requestHelper.logout();
        } else if (!entry.screen.equals(activity.getClass().getName())) {
            activity.startActivity(screenIntent(entry.screen));
            // Top-level screens replace one another, so Back never walks through them.
            if (isTopLevel()) {
                activity.finish();
            }
        }
    }

    private boolean isTopLevel() {
        return activity.getIntent().getBooleanExtra(EXTRA_USE_NAVIGATION_DRAWER, false);
    }

    /**
     * A drawer entry: its title and the class name of the screen it opens, or no screen for logout.
     */
    private static class Entry {
        final int titleResId;
        final String screen;

        Entry(int titleResId, String screen) {
            this.titleResId = titleResId;
            this.screen = screen;
        }
    }

    private static class EntryAdapter extends BindableAdapter<Entry> {
        private final List<Entry> entries;

        EntryAdapter(Activity activity, List<Entry> entries) {
            super(activity);
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Entry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.obu__navdrawer_item, container, false);
        }

        @Override
        public void bindView(Entry entry, int position, View view) {
            ((TextView) view).setText(entry.titleResId);
        }
    }
}
