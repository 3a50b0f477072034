/*
 * Builds the agreement view with three actions. The terms button opens the configured terms-of-use
 * URI in a viewer. Accept sends a profile update whose request is handed to the LoginStepFragment
 * base through follow. Decline calls logout. When the base reports the step done, the intent's
 * extras go on to the credential update activity and this activity finishes.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationLabelProvider;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.util.AppNameUtil;

/**
 * The EULA screen's content: the agreement text, a link to the tenant's terms of use, and the
 * answer. Accepting stores eulaAgreed in the user's profile at the cloud and goes on to the
 * first-time credential update; declining signs the user out.
 */
public class EulaFragment extends LoginStepFragment {

    @Inject
    private UserConfigurationLabelProvider labelProvider;

    @Inject
    private ExternalConfigurationManager externalConfigurationManager;

    public EulaFragment() {
        // The base class gets the string resource for this step's saving message.
        super(R.string.obu__dialog_eula_saving);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obu__eula_content, container, false);
        ((TextView) view.findViewById(R.id.obu__eula_text))
                .setText(AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__page_eula_text));

        Button terms = (Button) view.findViewById(R.id.obu__eula_terms);
        final Uri termsUri = externalConfigurationManager.getExternalUri(ExternalConfigurationKey.TermsOfUse);
        // An empty terms URI hides the button, so it never opens an empty link.
        if (TextUtils.isEmpty(termsUri.toString())) {
            terms.setVisibility(View.GONE);
        } else {
            terms.setText(labelProvider.getTermsOfServiceLabel());
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW hands the URI to whichever app on the device handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, termsUri));
                }
            });
        }

        view.findViewById(R.id.obu__eula_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        view.findViewById(R.id.obu__eula_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining changes nothing in the profile; logout alone ends the session.
                requestHelper.logout();
            }
        });
        return view;
    }

    /**
     * Sends the stored profile with eulaAgreed set (only that flag when no profile is stored).
     */
    private void accept() {
        String userId = ((DelphiActivity) getActivity()).getAuthenticatedUserId();
        // The stored profile is the starting point, so its other fields go back as stored and only
        // eulaAgreed changes.
        UserProfileInfo profile = StoredUserProfile.read(getActivity().getContentResolver(), userId);
        if (profile == null) {
            profile = new UserProfileInfo();
        }
        profile.eulaAgreed = true;
        // The returned request is handed to the base class's follow.
        follow(requestHelper.setUserProfileInfo(userId, profile));
    }

    @Override
    protected void onStepDone() {
        Bundle extras = getActivity().getIntent().getExtras();
        // The intent's extras, or an empty bundle when there are none, travel on to the credential
        // update. Finishing keeps Back from returning to the EULA.
        FirstTimeCredentialUpdaterActivity.startActivity(getActivity(), extras != null ? extras : new Bundle());
        getActivity().finish();
    }
}
