/*
 * Feeds the health screen. On init it starts monitoring the vehicle from the arguments and
 * subscribes to two streams: DTC lists, which are formatted and pushed to the attached view, and
 * current-vehicle changes, which retarget monitoring. Both streams do their subscription work on a
 * new thread and deliver on the injected handler's thread. The view reference is set and cleared
 * by attach and detach, so updates arriving while detached are dropped. destroy unsubscribes both
 * streams and must follow init to stop delivery.
 */
package com.jalvono.delphi.obu.ui.status.health;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleHealthProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthMapper;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VehicleHealthPresenterImpl implements VehicleHealthPresenter {
	private VehicleHealthView view;
	private final Context context;
	private final UserConfigurationManager userConfigurationManager;
	private VehicleHealthProvider vehicleHealthProvider;
	private CurrentVehicleProvider currentVehicleProvider;
	private Subscription vehicleHealthSubscription;
	private Subscription currentVehicleSubscription;
	private List<DiagnosticTroubleCode> dtcs;
	private String selectedVehicleId;
	/**
	 * Injected with the MainHandler qualifier; results are observed on its thread, so view calls
	 * happen there.
	 */
	private Handler handler;

	@Inject
	public VehicleHealthPresenterImpl(Context context, UserConfigurationManager userConfigurationManager,
			VehicleHealthProvider vehicleHealthProvider, CurrentVehicleProvider currentVehicleProvider,
			@MainHandler Handler handler) {
		this.context = context;
		this.userConfigurationManager = userConfigurationManager;
		this.vehicleHealthProvider = vehicleHealthProvider;
		this.currentVehicleProvider = currentVehicleProvider;

		dtcs = new ArrayList<>();
		this.handler = handler;
	}

	public void init(Bundle bundle) {
		loadArguments(bundle);
		// Starts monitoring before subscribing, using the argument vehicle; a null bundle leaves
		// the id null here.
		vehicleHealthProvider.monitor(selectedVehicleId);
		vehicleHealthSubscription = vehicleHealthProvider.getDtcUpdates().subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.handlerThread(handler))
				.doOnNext(new Action1<List<DiagnosticTroubleCode>>() {
					@Override
					public void call(List<DiagnosticTroubleCode> diagnosticTroubleCodes) {
						// With no view attached the list is discarded, not queued, so the screen
						// shows only lists delivered after attach.
						if (view != null) {
							List<VehicleHealthFormatted> list = VehicleHealthMapper.getFormattedHealth(context,
									view.getTimeFormat(), diagnosticTroubleCodes);
							view.addVehicleHealthItems(list);
						}
					}
				}).subscribe();
		// Switching the current vehicle re-points monitoring, so later DTC lists come from the new
		// vehicle.
		currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates()
				.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.handlerThread(handler))
				.doOnNext(new Action1<Vehicle>() {
					@Override
					public void call(Vehicle vehicle) {
						selectedVehicleId = vehicle.vehicleId;
						vehicleHealthProvider.monitor(selectedVehicleId);
					}
				}).subscribe();
	}

	/**
	 * Same rule as the fragment: a bundle without vehicleId throws, while a missing bundle is
	 * accepted.
	 */
	private void loadArguments(Bundle bundle) {
		if (bundle != null) {
			selectedVehicleId = bundle.getString("vehicleId");
			if (selectedVehicleId == null) {
				throw new IllegalStateException("Please provide a valid vehicleId");
			}
		}
	}

	public void attach(VehicleHealthView vehicleHealthView) {
		view = vehicleHealthView;
	}

	public void detach() {
		view = null;
	}

	/**
	 * Each subscription is nulled after unsubscribing, so a second call does nothing.
	 */
	public void destroy() {
		if (vehicleHealthSubscription != null) {
			vehicleHealthSubscription.unsubscribe();
			vehicleHealthSubscription = null;
		}

		if (currentVehicleSubscription != null) {
			currentVehicleSubscription.unsubscribe();
			currentVehicleSubscription = null;
		}
	}
}
