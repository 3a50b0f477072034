package com.jalvono.delphi.obu;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshManager;

import roboguice.RoboGuice;

/**
 * The app's process-wide state: its instance and the Baidu map manager that the China map
 * screens share. RoboGuice reads the app's modules from the roboguice_modules array resource; the
 * vehicle refresher starts with the app.
 */
public class DelphiApplication extends Application {

    private static DelphiApplication instance;

    public BMapManager mBMapManager;

    public static DelphiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RoboGuice.getInjector(this).getInstance(VehicleRefreshManager.class);
    }
}
