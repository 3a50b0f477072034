package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Base of the providers that stream one vehicle's stored rows (alerts, trouble codes, trips) as
 * lists: it reads the monitored vehicle's rows again whenever the watched content changes and
 * emits them; a new subscriber first gets the latest list. Reading and emitting happen on the
 * given handler's thread.
 */
public abstract class VehicleContentMonitor<T> {

    protected final ContentResolver resolver;
    private final BehaviorSubject<List<T>> subject = BehaviorSubject.create();
    private final ContentObserver observer;
    private volatile String vehicleId;

    protected VehicleContentMonitor(ContentResolver resolver, Handler handler, Uri... watchedUris) {
        this.resolver = resolver;
        this.observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                String id = vehicleId;
                if (id != null) {
                    subject.onNext(load(id));
                }
            }
        };
        for (Uri uri : watchedUris) {
            resolver.registerContentObserver(uri, true, observer);
        }
    }

    /**
     * Starts streaming the given vehicle's rows. Null, empty and the placeholder id of "no
     * current vehicle" are ignored, and so is the vehicle already monitored.
     */
    public void monitor(String vehicleId) {
        if (vehicleId == null || vehicleId.length() == 0
                || CurrentVehicleProvider.INVALID_VEHICLE.vehicleId.equals(vehicleId)
                || vehicleId.equals(this.vehicleId)) {
            return;
        }
        this.vehicleId = vehicleId;
        // The first list loads the way a content change does.
        observer.dispatchChange(true, null);
    }

    protected String getVehicleId() {
        return vehicleId;
    }

    protected Observable<List<T>> getUpdates() {
        return subject.asObservable();
    }

    /**
     * The vehicle's rows, read now; an empty list when there are none.
     */
    protected abstract List<T> load(String vehicleId);
}
