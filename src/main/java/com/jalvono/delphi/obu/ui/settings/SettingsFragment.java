/*
 * onCreate reads the user id and asks for the profile once. onViewCreated then starts the profile
 * and configuration loaders, and each finished cursor rebuilds its own LinearLayout of text lines.
 * Lines are written only for values that aren't empty. Without a user id no request is made and no
 * loader starts, so both lists stay empty.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserProfileInfoContent;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;

/**
 * Shows what is stored of the signed-in user: the profile (name, contact, address, languages,
 * time zone, units and time format) and the user's configuration entries. Opening it asks the
 * cloud for the profile; the stored rows show through cursor loaders and refresh when it is
 * stored.
 */
public class SettingsFragment extends DelphiRoboFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The loader id tells onLoadFinished which list to rebuild, and any id other than
     * LOADER_PROFILE goes to the configuration list.
     */
    private static final int LOADER_PROFILE = 0;
    private static final int LOADER_CONFIGURATION = 1;

    @Inject
    private DelphiRequestHelper requestHelper;

    private String userId;
    private LinearLayout profile;
    private LinearLayout configuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when there are no arguments or no "userId" in them.
        userId = getArguments() != null ? getArguments().getString("userId") : null;
        // Asks only on first creation; a recreated fragment shows the rows stored so far.
        if (savedInstanceState == null && userId != null) {
            requestHelper.getUserProfileInfo(userId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.obu__settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        profile = (LinearLayout) view.findViewById(R.id.obu__settings_profile);
        configuration = (LinearLayout) view.findViewById(R.id.obu__settings_configuration);
        if (userId != null) {
            // After recreation, initLoader reconnects to the existing loaders and hands back their
            // last cursors instead of querying again.
            getLoaderManager().initLoader(LOADER_PROFILE, null, this);
            getLoaderManager().initLoader(LOADER_CONFIGURATION, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The user id is bound to the "?" of the selection in both queries.
        String[] user = new String[] {userId};
        switch (id) {
        case LOADER_PROFILE:
            return new CursorLoader(getActivity(), UserProfileInfoContent.CONTENT_URI, UserProfileInfoContent.CONTENT_PROJECTION,
                    "userId = ?", user, null);
        case LOADER_CONFIGURATION:
            // Configuration rows come sorted by their name column.
            return new CursorLoader(getActivity(), UserConfigurationContent.CONTENT_URI,
                    UserConfigurationContent.CONTENT_PROJECTION, "userId = ?", user, "name");
        default:
            throw new IllegalStateException("Unsupported cursor loader id " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_PROFILE) {
            showProfile(data);
        } else {
            // Cleared before refilling, so repeated loads don't stack lines.
            configuration.removeAllViews();
            // An empty cursor fails moveToFirst and leaves the list cleared.
            if (data != null && data.moveToFirst()) {
                do {
                    addEntry(configuration, data.getString(data.getColumnIndex("name")), data.getString(data.getColumnIndex("value")));
                } while (data.moveToNext());
            }
        }
    }

    /**
     * Nothing to release, because the lines hold copied strings rather than the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /** The profile's filled-in fields, one line each; a note when no profile is stored. */
    private void showProfile(Cursor data) {
        profile.removeAllViews();
        // No row at all gives a single note instead of entries.
        if (data == null || !data.moveToFirst()) {
            addLine(profile, getString(R.string.obu__page_settings_noProfile));
            return;
        }
        // If both parts are empty, join returns null and the name line is skipped.
        addEntry(profile, getString(R.string.obu__page_settings_name), join(" ", value(data, "firstName"), value(data, "lastName")));
        addEntry(profile, getString(R.string.obu__page_settings_profileName), value(data, "userProfileName"));
        addEntry(profile, getString(R.string.obu__page_settings_email), value(data, "userEmail"));
        addEntry(profile, getString(R.string.obu__page_settings_mobile), value(data, "mobileNumber"));
        addEntry(profile, getString(R.string.obu__page_settings_phone), value(data, "phoneNumber"));
        // Empty parts drop out, so "A", "", "B" gives "A, B".
        addEntry(profile, getString(R.string.obu__page_settings_address), join(", ", value(data, "streetAddress1"),
                value(data, "streetAddress2"), value(data, "city"), value(data, "stateProv"), value(data, "postalCode"),
                value(data, "country")));
        addEntry(profile, getString(R.string.obu__page_settings_language), value(data, "defaultLocale"));
        addEntry(profile, getString(R.string.obu__page_settings_notificationLanguage), value(data, "notificationLocale"));
        addEntry(profile, getString(R.string.obu__page_settings_timeZone), value(data, "notificationTimeZone"));
        addEntry(profile, getString(R.string.obu__page_settings_measurementSystem), value(data, "measurementSystem"));
        addEntry(profile, getString(R.string.obu__page_settings_timeFormat), value(data, "timeFormat"));
    }

    private static String value(Cursor data, String column) {
        int index = data.getColumnIndex(column);
        // Both a missing column (index -1) and an SQL NULL give null, and addEntry then skips the
        // line.
        return index < 0 || data.isNull(index) ? null : data.getString(index);
    }

    /** The non-empty parts joined by the separator; null when none is left. */
    private static String join(String separator, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // The separator goes only between parts that were added, never before the first.
                if (joined.length() > 0) {
                    joined.append(separator);
                }
                joined.append(part);
            }
        }
        // Null rather than "", so callers see no value.
        return joined.length() > 0 ? joined.toString() : null;
    }

    /** A "label: value" line; none for an empty value. */
    private void addEntry(LinearLayout list, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            // The line's text comes from the obu__page_settings_entry string, formatted with the
            // label and the value.
            addLine(list, getString(R.string.obu__page_settings_entry, label, value));
        }
    }

    private void addLine(LinearLayout list, String text) {
        // A plain TextView made with the activity's context.
        TextView line = new TextView(getActivity());
        line.setText(text);
        list.addView(line);
    }
}
