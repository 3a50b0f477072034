/*
 * Loads vehicles as observables, either all vehicles of a user or one by its vehicle id.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import com.jalvono.delphi.obu.domain.model.core.Vehicle;

import java.util.List;

import rx.Observable;

public interface VehicleGateway {

	public Observable<List<Vehicle>> loadVehiclesForUserId(String userId);

	public Observable<Vehicle> loadVehicleWithVehicleId(String vehicleId);

}
