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
import com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity;
import com.jalvono.delphi.obu.ui.ecodrive.EcoDriveActivity;
import com.jalvono.delphi.obu.ui.keyfob.KeyfobActivity;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;
import com.jalvono.delphi.obu.ui.settings.SettingsActivity;
import com.jalvono.delphi.obu.ui.status.VehicleStatusActivity;
import com.jalvono.delphi.obu.ui.status.health.VehicleHealthActivity;
import com.jalvono.delphi.obu.ui.trip.RecentTripActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of the menu screens: it lists the app's top-level screens (those the
 * user's permissions allow) and a logout entry, opens the chosen screen as a top-level screen
 * (extra useNavigationDrawer) in place of the current one, and owns the action bar's drawer
 * toggle, through which Home opens and closes it. Screens opened without that extra keep the
 * drawer closed.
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
            if (activity.getClass() == entries.get(i).screen) {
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
        entries.add(new Entry(R.string.obu__navdrawer_dashboard, VehicleStatusActivity.class));
        entries.add(new Entry(R.string.obu__navdrawer_location, LocationActivity.class));
        entries.add(new Entry(R.string.obu__navdrawer_recentTrips, RecentTripActivity.class));
        entries.add(new Entry(R.string.obu__navdrawer_health, VehicleHealthActivity.class));
        entries.add(new Entry(R.string.obu__navdrawer_alerts, VehicleAlertActivity.class));
        if (delphiConfigurationManager.isAccessKeyfobSupported()) {
            entries.add(new Entry(R.string.obu__navdrawer_keyfob, KeyfobActivity.class));
        }
        if (delphiConfigurationManager.isEcoDriveSupported()) {
            entries.add(new Entry(R.string.obu__navdrawer_ecoDrive, EcoDriveActivity.class));
        }
        entries.add(new Entry(R.string.obu__navdrawer_settings, SettingsActivity.class));
        entries.add(new Entry(R.string.obu__navdrawer_logout, null));
    }

    private Intent screenIntent(Class<?> screen) {
        return new Intent(activity, screen).putExtra(EXTRA_USE_NAVIGATION_DRAWER, true);
    }

    private void onEntryChosen(Entry entry) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (entry.screen == null) {
            requestHelper.logout();
        } else if (entry.screen != activity.getClass()) {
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
     * A drawer entry: its title and the class of the screen it opens, or no screen for logout.
     */
    private static class Entry {
        final int titleResId;
        final Class<?> screen;

        Entry(int titleResId, Class<?> screen) {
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
