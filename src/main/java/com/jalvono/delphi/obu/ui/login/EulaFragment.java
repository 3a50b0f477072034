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
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;

/**
 * The EULA screen's content: the agreement text, a link to the tenant's terms of use, and the
 * answer. Accepting stores eulaAgreed in the user's profile at the cloud and goes on to the
 * first-time credential update; declining signs the user out.
 */
public class EulaFragment extends DelphiRoboFragment {

    private static final String KEY_ACCEPT_REQUEST_ID = "eulaAcceptRequestId";

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private UserConfigurationLabelProvider labelProvider;

    @Inject
    private ExternalConfigurationManager externalConfigurationManager;

    private int acceptRequestId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            acceptRequestId = savedInstanceState.getInt(KEY_ACCEPT_REQUEST_ID, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obu__eula_content, container, false);
        ((TextView) view.findViewById(R.id.obu__eula_text))
                .setText(AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__page_eula_text));

        Button terms = (Button) view.findViewById(R.id.obu__eula_terms);
        final Uri termsUri = externalConfigurationManager.getExternalUri(ExternalConfigurationKey.TermsOfUse);
        if (TextUtils.isEmpty(termsUri.toString())) {
            terms.setVisibility(View.GONE);
        } else {
            terms.setText(labelProvider.getTermsOfServiceLabel());
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                requestHelper.logout();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getRequestManager().reTrackAllRequests();
        showProgress(requestHelper.isRequestInProgress(acceptRequestId));
    }

    @Override
    public void onPause() {
        super.onPause();
        getRequestManager().stopTrackingAllRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ACCEPT_REQUEST_ID, acceptRequestId);
    }

    /**
     * Sends the stored profile with eulaAgreed set (only that flag when no profile is stored).
     */
    private void accept() {
        String userId = ((DelphiActivity) getActivity()).getAuthenticatedUserId();
        UserProfileInfo profile = StoredUserProfile.read(getActivity().getContentResolver(), userId);
        if (profile == null) {
            profile = new UserProfileInfo();
        }
        profile.eulaAgreed = true;
        acceptRequestId = requestHelper.setUserProfileInfo(userId, profile);
        showProgress(true);
    }

    @Override
    public void onRequestSuccessful(int requestID, int resultCode, Bundle resultData) {
        if (requestID == acceptRequestId) {
            showProgress(false);
            Bundle extras = getActivity().getIntent().getExtras();
            FirstTimeCredentialUpdaterActivity.startActivity(getActivity(), extras != null ? extras : new Bundle());
            getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed(int requestID, int resultCode, Bundle resultData) {
        if (requestID == acceptRequestId) {
            showProgress(false);
            showDialog(AlertDialogFragment.builder(getActivity())
                    .title(R.string.obu__common_error)
                    .message(LoginScreenMessages.failureMessage(getActivity(), resultData))
                    .positive(R.string.obu__common_ok, null)
                    .cancellable(true, null)
                    .build(), "ALERT_DIALOG");
        }
    }

    private void showProgress(boolean show) {
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_eula_saving);
    }
}
