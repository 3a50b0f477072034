/*
 * Shows the first-time screen's text with the tenant's service title filled in, an activate link
 * that opens activateDeviceUrl, and a check-again button. Check-again sends a user-info request
 * for the signed-in user and hands its id to follow in LoginStepFragment. That shows the progress
 * dialog and calls onStepDone once that request succeeds. onStepDone then looks in the stored
 * vehicles for a row with the user's id: if it finds one it restarts FirstTimeUXActivity with the
 * current extras and finishes this activity, otherwise it shows a toast.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.util.AppNameUtil;

/**
 * The first-time experience for an account with no vehicle yet: a link to activate the vehicle's
 * device, and "look again", which fetches the user info anew and, once a vehicle is on the
 * account, goes on to the main screen.
 */
public class FirstTimeUXFragment extends LoginStepFragment {

    /**
     * Injected by name. When it is null or empty the activate view is hidden, so the button never
     * opens an empty link.
     */
    @Inject
    @Named("activateDevice.url")
    private String activateDeviceUrl;

    public FirstTimeUXFragment() {
        super(R.string.obu__dialog_firstTimeUx_loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obu__first_time_ux_content, container, false);
        ((TextView) view.findViewById(R.id.obu__first_time_ux_text))
                .setText(AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__page_firstTimeUx_text));

        View activate = view.findViewById(R.id.obu__first_time_ux_activate);
        if (TextUtils.isEmpty(activateDeviceUrl)) {
            activate.setVisibility(View.GONE);
        } else {
            activate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activateDeviceUrl)));
                }
            });
        }
        view.findViewById(R.id.obu__first_time_ux_check_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // follow keeps this id, so only this request's success or failure reaches
                // onStepDone or the error dialog.
                follow(requestHelper.getUserInfo(getUserId()));
            }
        });
        return view;
    }

    @Override
    protected void onStepDone() {
        if (hasVehicles()) {
            // The first-time screen started again goes on to the main screen now.
            Bundle extras = getActivity().getIntent().getExtras();
            // Null extras become an empty Bundle, so the restarted activity always gets one.
            // finish comes after the start so this instance leaves the back stack.
            FirstTimeUXActivity.startActivity(getActivity(), extras != null ? extras : new Bundle());
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), R.string.obu__page_firstTimeUx_noVehicleYet, Toast.LENGTH_LONG).show();
        }
    }

    private String getUserId() {
        // Casts the host to DelphiActivity, so this fragment works only inside one.
        return ((DelphiActivity) getActivity()).getAuthenticatedUserId();
    }

    private boolean hasVehicles() {
        Cursor cursor = getActivity().getContentResolver().query(DelphiObuContent.VehicleContent.CONTENT_URI,
                DelphiObuContent.VehicleContent.CONTENT_PROJECTION, "userId = ?", new String[] {getUserId()}, null);
        try {
            // One matching row is enough. moveToFirst is false on an empty result, and a null
            // cursor also counts as no vehicle. The finally closes the cursor on either outcome.
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
