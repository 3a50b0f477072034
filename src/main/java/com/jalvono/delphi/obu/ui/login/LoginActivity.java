/*
 * Runs sign-in and starts the post-login chain. onCreate first clears the stored cloud URL and
 * session if the app version name changed. It then applies intent extras (expired-session toast,
 * session clear, single sign-on login). Next it skips ahead when a valid session exists, or shows
 * the form. A successful login fires user info, profile and configuration requests, and
 * EulaActivity starts only once all three succeed. Results are matched by request id through a
 * listener that is registered in onResume and removed in onPause.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.data.rest.ServerError;
import com.jalvono.delphi.obu.data.rest.ServerErrorUtil;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;
import com.jalvono.delphi.obu.domain.interactor.login.LoginProcessor;
import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.model.core.LoginTenantConfiguration;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.ui.ProgressIndicatorManager;
import com.jalvono.delphi.obu.ui.pincode.PincodeManager;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import roboguice.util.Ln;

public class LoginActivity extends DelphiActivity implements ProgressIndicatorManager {

	@Inject
	CloudUrlManager cloudUrlManager;
	@Inject
	private AppConfigurationManager appConfigurationManager;
	@Inject
	private DelphiRequestHelper requestHelper;
	@Inject
	private SessionPersistance sessionPersistance;
	@Inject
	private LoginTenantConfiguration tenantConfiguration;		
	@Inject
	private UserConfigurationManager userConfigurationManager;	
	@Inject
	private PincodeManager pincodeManager;
	
	/**
	 * Target screen taken from the intent in handleIntent and passed on to EulaActivity.
	 */
	private String openTo;
	
	/**
	 * Ids returned by requestHelper and compared in the result callbacks to tell which request
	 * finished. They are zero until set, or -1 when restored from a saved state that lacks the
	 * key.
	 */
	private int loginRequestId;
	private int userInfoRequestId;
	private int userConfigRequestId;
	private int userProfileRequestId;
	private int ecoDriveCategoryTypesRequestId;

	/**
	 * Each flag turns true when its follow-up request succeeds. All three are reset together once
	 * every one is true, so a later login again waits for all three.
	 */
	private boolean userInfoRequestComplete;
	private boolean userProfileRequestComplete;
	private boolean userConfigRequestComplete;
	
	public static void startActivity(Context context, Bundle bundle) {
		Intent intent = createBaseIntent(context);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * The clearSession extra makes handleIntent drop the stored session and reset the theme.
	 */
	public static void startActivityClearingSession(Context context) {
		Intent intent = createBaseIntent(context);
		intent.putExtra("clearSession", Boolean.TRUE);
		context.startActivity(intent);
	}
	
	/**
	 * The sessionExpired extra makes handleIntent show the expired-session toast and reset the
	 * theme to default.
	 */
	public static void startActivityForExpiredSession(Context context) {
		Intent intent = createBaseIntent(context);
		intent.putExtra("sessionExpired", Boolean.TRUE);
		context.startActivity(intent);
	}
	
	private static Intent createBaseIntent(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK drops every activity in the task, so the login screen
		// becomes the only one and back cannot return to signed-in screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: the version check may clear the session before handleIntent and the
		// validity check below read it.
		handleAppVersionChanged();		
		handleIntent(getIntent());

		// On recreation the request ids are restored so callbacks for requests still running match
		// again. The stored session is then cleared before the validity check.
		if (savedInstanceState != null) {
			loginRequestId = savedInstanceState.getInt("loginRequestId", -1);
			userInfoRequestId = savedInstanceState.getInt("userInfoRequestId", -1);
			userProfileRequestId = savedInstanceState.getInt("userProfileRequestId", -1);
			userConfigRequestId = savedInstanceState.getInt("userConfigRequestId", -1);
			sessionPersistance.clear();
		}
		
		// A session that is still valid skips the form and goes straight to EulaActivity.
		if (sessionPersistance.isValid()) {
			startNextActivity();
		} else {
			setContentView(R.layout.obu__login_activity);
		}

	}

	private void handleAppVersionChanged() {
		String prevAppVersion = appConfigurationManager.getAppVersionName();
		String currAppVersion = "4.9.4(7)";
		
		// Any difference from the stored version name wipes the cloud base URL and the session,
		// then stores the current name so this runs once per version.
		if (!prevAppVersion.equals(currAppVersion)) {
			cloudUrlManager.clearCloudBaseUrl();
			sessionPersistance.clear();
			appConfigurationManager.setAppVersionName(currAppVersion);
		}
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Login Screen";
	}
	
	private void handleIntent(Intent intent) {
		boolean sessionExpired = intent.getBooleanExtra("sessionExpired", false);
		if (sessionExpired) {
			showToast(getString(R.string.obu__page_login_sessionExpired), Toast.LENGTH_LONG);
		}
		
		boolean clearSession = intent.getBooleanExtra("clearSession", false);
		if (clearSession) {
			sessionPersistance.clear();
		}
		
		// Either flag returns the theme to its default. An expired session without clearSession
		// leaves the stored session untouched here.
		if (clearSession || sessionExpired) {
			userConfigurationManager.resetThemeToDefault();
		}
				
		String ssoToken = intent.getStringExtra("ssotoken");
		
		// A non-empty token starts a login at once and shows progress without the form; openTo is
		// still read afterwards.
		if (!TextUtils.isEmpty(ssoToken)) {
			// single sign-on: drop the current session and log in with the token from the intent
			sessionPersistance.clear();
			
			String signature = intent.getStringExtra("signature");
			String ivoxAppId = intent.getStringExtra("ivoxAppId");
			Credential credential = new Credential(null, null, ssoToken, signature, ivoxAppId, tenantConfiguration.getTenant());
			this.loginRequestId = requestHelper.login(credential);
			showProgressDialog(true);
		}
		
		// Read last, so openTo is set on every path, including the single sign-on one.
		openTo = intent.getStringExtra("com.jalvono.delphi.obu.intent.extra.openToScreen");
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("loginRequestId", loginRequestId);
		outState.putInt("userInfoRequestId", userInfoRequestId);
		outState.putInt("userProfileRequestId", userProfileRequestId);
		outState.putInt("userConfigRequestId", userConfigRequestId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; while paused, results are not routed to this
		// screen's callbacks.
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Coming back from the stopped state always drops the session. The layout is set here only
		// if onCreate skipped it by forwarding.
		sessionPersistance.clear();
		
		if (!isContentViewSet()) {
			setContentView(R.layout.obu__login_activity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Shows the progress dialog again if the login started before the pause is still running,
		// for example after recreation.
		showProgressDialog(requestHelper.isRequestInProgress(loginRequestId));
		
		requestHelper.addOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void showProgressIndicator() {
		showProgressDialog(true);
	}

	@Override
	public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
		// A successful login fans out into three requests, all using the user id the session now
		// holds.
		if (requestId == loginRequestId) {
			String userId = String.valueOf(sessionPersistance.getUserId());
			userInfoRequestId = requestHelper.getUserInfo(userId);
			userProfileRequestId = requestHelper.getUserProfileInfo(userId);
			userConfigRequestId = requestHelper.getUserConfiguration(userId);
		}
		else if (requestId == userInfoRequestId) {
			userInfoRequestComplete = true;
		}
		else if (requestId == userProfileRequestId) {
			userProfileRequestComplete = true;
		}
		else if (requestId == userConfigRequestId) {
			userConfigRequestComplete = true;
		}

		// This runs when the last of the three flags turns true, whatever order they arrived in.
		// The eco-drive and vehicle location requests are fired without waiting for their results.
		if (userInfoRequestComplete && userProfileRequestComplete && userConfigRequestComplete) {
			userInfoRequestComplete = userProfileRequestComplete = userConfigRequestComplete = false;
			if (delphiConfigurationManager.isEcoDriveSupported()) {
				this.ecoDriveCategoryTypesRequestId = requestHelper.getEcoDriveCategoryTypes();				
			}
            requestHelper.getVehicleLocations(Long.parseLong(getAuthenticatedUserId()));
            pincodeManager.onSuccessfulLogin();
			startNextActivity();
			showProgressDialog(false);
		}
	}
	
	@Override
	public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {		
		// A login failure gets a status-specific message. A failure of any follow-up request waits
		// until none of the four is still running, so only one generic error appears.
		if (requestId == loginRequestId) {
			onRequestFailedForLogin(resultData);
		}
		else if (requestId == userInfoRequestId || requestId == userProfileRequestId || requestId == userConfigRequestId
				|| requestId == ecoDriveCategoryTypesRequestId) {
			// only show default error if all data gathering requests have finished 
			if (!requestHelper.isRequestInProgress(userInfoRequestId)
					&& !requestHelper.isRequestInProgress(userProfileRequestId)
					&& !requestHelper.isRequestInProgress(userConfigRequestId)
					&& !requestHelper.isRequestInProgress(ecoDriveCategoryTypesRequestId)) {
				showProgressDialog(false);
				showDefaultError();
			}
		}
	}
	
	private void onRequestFailedForLogin(Bundle resultData) {
		showProgressDialog(false);

		// For example, 400 or 403 shows the invalid-credentials dialog. A 500 carrying the single
		// sign-on bad-credentials code shows that localized message. A 401 or any other code falls
		// through to the generic error.
		int requestResultCode = resultData.getInt("com.jalvono.android.extras.code");
		switch (requestResultCode) {
		case 400:
		case 403:
			showErrorMessageDialog(R.string.obu__error_invalidUserNameOrPassword);
			break;
		case 500:
			ServerError serverError = RequestHelperUtil.getServerError(resultData);
			if (serverError != null && serverError.contains(LoginProcessor.SINGLE_SIGN_ON_BAD_CREDENTIALS_ERROR_CODE)) {
				showErrorMessageDialog(ServerErrorUtil.extractLocalizedErrorMsg(getApplicationContext(), LoginProcessor.SINGLE_SIGN_ON_BAD_CREDENTIALS_ERROR_CODE));
			} else {
				showDefaultError();
			}
			break;
		default:
			showDefaultError();
			break;
		}
	}

	private void showDefaultError() {
		// The generic error depends on connectivity: an error dialog when online, a
		// no-connectivity toast when offline.
		if (isOnline()) {
			showErrorMessageDialog(R.string.obu__page_login_unexpectedLoginProblem);
		}
		else {
			showNoConnectivityToast();
		}
	}
	
	private void showProgressDialog(boolean show) {
		showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_login_loginProgress);
	}
	
	/**
	 * The name is checked first, so if both fields are empty only the invalid-username message
	 * appears.
	 */
	public void login(String name, String password) {
		if (TextUtils.isEmpty(name)) {
			showErrorMessageDialog(R.string.obu__dialog_login_invalidUsername);
		} else if (TextUtils.isEmpty(password)) {
			showErrorMessageDialog(R.string.obu__dialog_login_invalidPassword);
		} else {
			Credential credential = new Credential(name, password, null, null, null, tenantConfiguration.getTenant());
			Ln.d("login(%s)", credential);
			this.loginRequestId = requestHelper.login(credential);
			showProgressDialog(true);
		}
	}

	/**
	 * The next step is always EulaActivity, carrying the target screen; finish() removes the login
	 * screen.
	 */
	private void startNextActivity() {
        EulaActivity.startActivity(this, openTo);
        finish();
	}

    /**
     * Both overloads show the same cancellable error dialog under one tag; they differ only in
     * whether the message is a string or a resource id.
     */
    public void showErrorMessageDialog(String msg) {
        super.showDialog(AlertDialogFragment.builder(this)
                .title(R.string.obu__common_error)
                .message(msg)
                .positive(R.string.obu__common_ok, null)
                .cancellable(true, null)
                .build(), "ALERT_DIALOG");
    }

    public void showErrorMessageDialog(int msgResId) {
        super.showDialog(AlertDialogFragment.builder(this)
                .title(R.string.obu__common_error)
                .message(msgResId)
                .positive(R.string.obu__common_ok, null)
                .cancellable(true, null)
                .build(), "ALERT_DIALOG");
    }

}
