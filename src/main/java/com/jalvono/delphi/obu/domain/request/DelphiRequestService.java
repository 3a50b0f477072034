/*
 * Runs one request per incoming Intent by looking up the processor class for the intent's worker
 * type number. The processor instance comes from the RoboGuice injector, and it is handed the
 * intent extras and a callback built from the intent. Each request runs inside this service's
 * context scope, which is entered before the lookup and exited in a finally block. Two outcomes
 * are turned into a failure result with status code -1 and the exception message, passed to
 * sendFailure: a RuntimeException from any step, or a processor returning without the callback
 * reporting that a receiver was notified.
 */
package com.jalvono.delphi.obu.domain.request;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.alert.VehicleAlertsClearProcessor;
import com.jalvono.delphi.obu.domain.interactor.alert.VehicleAlertsGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.ecodrive.EcoDriveCategoryTypeProcessor;
import com.jalvono.delphi.obu.domain.interactor.ecodrive.EcoDriveProcessor;
import com.jalvono.delphi.obu.domain.interactor.keyfob.KeyfobCommandBluetoothProcessor;
import com.jalvono.delphi.obu.domain.interactor.keyfob.KeyfobCommandProcessor;
import com.jalvono.delphi.obu.domain.interactor.keyfob.KeyfobSupportedCommandsGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.localization.SupportedLocalesGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofenceAddProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofenceDeleteProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofenceGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofenceUpdateProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofencesGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GetLatestVehicleLocationProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.LiveTrackingGetStateProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.LiveTrackingPollStateProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.LiveTrackingUpdateStateProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.SearchAddressProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.ForgotPasswordProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.ForgotUsernameProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.LoginProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.LogoutProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.ObuTypeGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.UserConfigurationGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.UserInfoGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.poll.PollingRequestProcessor;
import com.jalvono.delphi.obu.domain.interactor.report.GetRecurringReportProcessor;
import com.jalvono.delphi.obu.domain.interactor.report.GetThirdPartyReportProcessor;
import com.jalvono.delphi.obu.domain.interactor.report.OneTimeReportProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ChangePasswordProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuAddProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuDeleteProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuHotspotClientsGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuHotspotConfigGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuHotspotConfigSetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.PairedDeviceAuthorizationProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.PairedDeviceUnpairProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.PairedDevicesProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.SetBluetoothStatusProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.UserProfileInfoGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.UserProfileInfoSetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.VehicleAlertConfigurationGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.VehicleAlertConfigurationSetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.VehicleIdentificationSetProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.DTCDefinitionsGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.DTCDeleteProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.DTCGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.IvoxSecureSSOProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.MapThumbnailProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripsGeocoderProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.ScanDTCProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.UpdateOdometerProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleInfoGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleLocationGeocoderProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleLocationsProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleSnapshotProcessor;
import com.jalvono.delphi.obu.domain.interactor.trip.MoreRecentTripsProcessor;
import com.jalvono.delphi.obu.domain.interactor.trip.RecentTripsProcessor;
import com.jalvono.delphi.obu.domain.interactor.trip.TripBreadcrumbsProcessor;
import com.jalvono.delphi.obu.domain.model.report.SetRecurringReportProcessor;
import com.jalvono.delphi.obu.domain.model.report.SetThirdPartyReportProcessor;
import com.jalvono.delphi.obu.util.concurrent.DelphiThreadFactory;

import java.util.concurrent.ThreadFactory;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;
import roboguice.util.Ln;

public class DelphiRequestService extends DelphiRoboRequestService {
	@Inject
	private ServerErrorHelper serverErrorHelper;

	/**
	 * Entered and exited around every onHandleIntent call, so objects that RoboGuice scopes to a
	 * context bind to this service while a processor runs.
	 */
	@Inject
	private ContextScope scope;

	
	public DelphiRequestService() {
		super(3);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void onHandleIntent(Intent intent) {
		// Reads -1 when the extra is absent; -1 matches no case in getProcessorClassForWorkerType,
		// which then returns null.
		int requestType = intent.getIntExtra(EXTRA_WORKER_TYPE, -1);

		RequestProcessorCallback callback = null;

		// Must come before buildProcessorCallback and the injector lookup so that both run inside
		// the scope; the finally block undoes it.
		scope.enter(this);
		try {
			callback = buildProcessorCallback(intent);

			Class processorClass = getProcessorClassForWorkerType(requestType);
			// The instance comes from the injector, so the processor's own @Inject fields are
			// filled from its bindings. The raw Class and the cast are why the unchecked and
			// rawtypes warnings are suppressed.
			Processor requestProcessor = (Processor) RoboGuice.getInjector(this).getInstance(processorClass);
			// The processor reads its inputs from the intent extras and reports its outcome
			// through the callback.
			requestProcessor.process(intent.getExtras(), callback);

			// A processor that returns without delivering a result becomes a failure, because the
			// exception thrown here is caught just below. With
			// ResultReceiverRequestProcessorCallback the flag also stays false when the intent
			// carries no ResultReceiver, so such intents end here too.
			if (!callback.isReceiverNotified()) {
				throw new IllegalStateException("RequestProcessorCallback wasn't called");
			}

		} catch (RuntimeException e) {
			// Only RuntimeException is caught; an Error still propagates, after the finally block
			// has exited the scope.
			Ln.d(e);

			Bundle resultBundle = new Bundle();
			// The code is -1, and no success flag is written to this bundle, so
			// RequestHelperUtil.isRequestSuccessful reads its default of false. An exception
			// without a message leaves the message key out.
			RequestHelperUtil.bundleStatusCode(resultBundle, -1);
			RequestHelperUtil.bundleStatusMsg(resultBundle, e.getMessage());

			// Also reached when a processor had already sent a result and threw afterwards, so
			// such a request produces both a result and a failure.
			sendFailure(intent, resultBundle);
		} finally {
			// Runs on success and on failure alike, so every enter is paired with an exit.
			scope.exit(this);
		}
	}

	/**
	 * Maps a worker type number to the class that handles it; the cases are in no numeric order.
	 * The values 3, 5, 12 and 54 match no case, and neither does anything below 1 or above 65, and
	 * all of these return null. For example, 54 falls between the DTC definitions case, 53, and
	 * the supported locales case, 55. Each number must match what senders put in
	 * EXTRA_WORKER_TYPE. Renumbering a case without changing the sender routes that request to a
	 * different processor, or to none.
	 */
	protected Class getProcessorClassForWorkerType(int requestType) {
		Class handlerClass = null;

		switch (requestType) {
		// Java rejects duplicate case labels, so each number selects exactly one processor class.
		case 1:
            handlerClass = VehicleSnapshotProcessor.class;
			break;
		case 29:
            handlerClass = LiveTrackingUpdateStateProcessor.class;
			break;
		case 42:
            handlerClass = VehicleAlertsGetProcessor.class;
			break;
		case 25:
            handlerClass = VehicleAlertsClearProcessor.class;
			break;
		case 2:
            handlerClass = VehicleInfoGetProcessor.class;
			break;
		case 10:
            handlerClass = LoginProcessor.class;
			break;
		case 51:
			handlerClass = LogoutProcessor.class;
			break;
		case 44:
            handlerClass = RecentTripsProcessor.class;
			break;
		case 46:
            handlerClass = GetLatestVehicleLocationProcessor.class;
			break;
		case 45:
            handlerClass = TripBreadcrumbsProcessor.class;
			break;
		// The keyfob work is split across three numbers: 6 sends a command by TCP, 19 sends one
		// over Bluetooth and 21 fetches the supported commands.
		case 6:
            handlerClass = KeyfobCommandProcessor.class;
			break;
		case 19:
            handlerClass = KeyfobCommandBluetoothProcessor.class;
			break;
		case 21:
            handlerClass = KeyfobSupportedCommandsGetProcessor.class;
			break;
		case 22:
            handlerClass = VehicleLocationGeocoderProcessor.class;
			break;
		case 24:
            handlerClass = RecentTripsGeocoderProcessor.class;
			break;
		case 30:
            handlerClass = MapThumbnailProcessor.class;
			break;
		case 7:
            handlerClass = PairedDevicesProcessor.class;
			break;
		case 8:
			handlerClass = PairedDeviceAuthorizationProcessor.class;
			break;
		case 11:
			handlerClass = PairedDeviceUnpairProcessor.class;
			break;
		case 26:
			handlerClass = SetBluetoothStatusProcessor.class;
			break;
		case 9:
			handlerClass = UserProfileInfoGetProcessor.class;
			break;
		case 23:
			handlerClass = UserProfileInfoSetProcessor.class;
			break;
		case 28:
			handlerClass = ChangePasswordProcessor.class;
			break;
		case 35:
			handlerClass = SearchAddressProcessor.class;
			break;
		case 20:
			handlerClass = UserInfoGetProcessor.class;
			break;
		// Geofences use five numbers: 13 fetches all of them, 14 fetches one, 16 adds, 15 updates
		// and 17 deletes.
		case 13:
			handlerClass = GeofencesGetProcessor.class;
			break;
		case 14:
			handlerClass = GeofenceGetProcessor.class;
			break;
		case 16:
			handlerClass = GeofenceAddProcessor.class;
			break;
		case 15:
			handlerClass = GeofenceUpdateProcessor.class;
			break;
		case 17:
			handlerClass = GeofenceDeleteProcessor.class;
			break;
		case 31:
			handlerClass = ObuAddProcessor.class;
			break;
		case 32:
			handlerClass = ObuDeleteProcessor.class;
			break;
		case 47:
			handlerClass = ObuHotspotConfigGetProcessor.class;
			break;
		case 50:
			handlerClass = ObuHotspotConfigSetProcessor.class;
			break;
		case 49:
			handlerClass = ObuHotspotClientsGetProcessor.class;
			break;
		case 48:
			handlerClass = ObuTypeGetProcessor.class;
			break;
		case 39:
			handlerClass = VehicleIdentificationSetProcessor.class;
			break;
		case 33:
			handlerClass = VehicleAlertConfigurationGetProcessor.class;
			break;
		case 34:
			handlerClass = VehicleAlertConfigurationSetProcessor.class;
			break;
		case 36:
			handlerClass = ForgotPasswordProcessor.class;
			break;
		case 37:
			handlerClass = ForgotUsernameProcessor.class;
			break;
		case 38:
			handlerClass = UpdateOdometerProcessor.class;
			break;
		case 40:
			handlerClass = ScanDTCProcessor.class;
			break;
		// The DTC work is spread over 40, 43, 53 and 18 with separate processors, so a change to
		// DTC handling may touch several cases.
		case 43:
			handlerClass = DTCGetProcessor.class;
			break;
		case 53:
			handlerClass = DTCDefinitionsGetProcessor.class;
			break;
		case 18:
			handlerClass = DTCDeleteProcessor.class;
			break;
		case 41:
			handlerClass = PollingRequestProcessor.class;
			break;
		case 52:
			handlerClass = IvoxSecureSSOProcessor.class;
			break;
		// Live tracking uses three numbers with separate processors: 27 gets the state, 29 updates
		// it and 4 polls it.
		case 27:
            handlerClass = LiveTrackingGetStateProcessor.class;
			break;
		case 4:
            handlerClass = LiveTrackingPollStateProcessor.class;
			break;
		case 55:
            handlerClass = SupportedLocalesGetProcessor.class;
			break;
		case 56:
            handlerClass = VehicleLocationsProcessor.class;
			break;
		case 57:
			handlerClass = UserConfigurationGetProcessor.class;
			break;
		// 58 and 44 both load recent trips, through different processors.
		case 58:
            handlerClass = MoreRecentTripsProcessor.class;
			break;
		case 59:
			handlerClass = OneTimeReportProcessor.class;
			break;
		// 60 and 63 use processor classes from the model.report package, unlike the other report
		// numbers.
		case 60:
			handlerClass = SetRecurringReportProcessor.class;
			break;
		case 61:
			handlerClass = GetRecurringReportProcessor.class;
			break;
		case 62:
			handlerClass = GetThirdPartyReportProcessor.class;
			break;
		case 63:
			handlerClass = SetThirdPartyReportProcessor.class;
			break;

		case 64:
			handlerClass = EcoDriveProcessor.class;
			break;
			
		case 65:
			handlerClass = EcoDriveCategoryTypeProcessor.class;
			break;
			
		}

		return handlerClass;
	}

	/**
	 * Builds a new factory on every call. The name comes from the class literal, not from
	 * getClass(), so a subclass's threads are still named after DelphiRequestService.
	 */
	@Override
	protected ThreadFactory getThreadFactory() {
		return new DelphiThreadFactory(DelphiRequestService.class.getSimpleName());
	}

}
