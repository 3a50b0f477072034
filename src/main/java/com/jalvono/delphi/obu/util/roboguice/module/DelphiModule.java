package com.jalvono.delphi.obu.util.roboguice.module;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManagerImpl;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManagerImpl;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManagerImpl;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistanceImpl;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.HeaderConfiguratorImpl;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManagerImpl;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGatewayImpl;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelperImpl;
import com.jalvono.delphi.obu.ui.DefaultDelphiActivityHelper;
import com.jalvono.delphi.obu.ui.DelphiActivityHelper;
import com.jalvono.delphi.obu.ui.status.IvoxDriverScoreManager;
import com.jalvono.delphi.obu.ui.status.IvoxDriverScoreManagerImpl;
import com.jalvono.delphi.obu.ui.webview.DefaultHtmlResourceHelper;
import com.jalvono.delphi.obu.ui.webview.HtmlResourceHelper;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.TrackerImpl;
import com.jalvono.delphi.obu.util.log.DelphiPrinter;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;
import com.jalvono.delphi.obu.util.roboguice.provider.BluetoothAdapterProvider;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;
import com.jalvono.delphi.obu.util.roboguice.provider.GeocoderProvider;
import com.jalvono.delphi.obu.util.roboguice.provider.PreferencesNameProvider;

import java.util.Date;

import roboguice.inject.SharedPreferencesName;
import roboguice.util.Ln;

/**
 * The app's bindings: each interface to its implementation, the providers, and the assisted
 * factories of the rest methods. Listed in the roboguice_modules array resource.
 */
public class DelphiModule extends BaseModule {

    private final Context context;

    public DelphiModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        super.configure();
        install(new PropertiesModule(context));

        // interfaces and their implementations
        bind(SessionManager.class).to(SessionManagerImpl.class);
        bind(SessionPersistance.class).to(SessionPersistanceImpl.class);
        bind(DelphiActivityHelper.class).to(DefaultDelphiActivityHelper.class);
        bind(DelphiRequestHelper.class).to(DelphiRequestHelperImpl.class);
        bind(HtmlResourceHelper.class).to(DefaultHtmlResourceHelper.class);
        bind(HeaderConfigurator.class).to(HeaderConfiguratorImpl.class);
        bind(Tracker.class).to(TrackerImpl.class).in(Singleton.class);
        bind(AppConfigurationManager.class).to(AppConfigurationManagerImpl.class);
        bind(DelphiConfigurationManager.class).to(DelphiConfigurationManagerImpl.class);
        bind(ExternalConfigurationManager.class).to(ExternalConfigurationManagerImpl.class);
        bind(VehicleGateway.class).to(VehicleGatewayImpl.class);
        bind(IvoxDriverScoreManager.class).to(IvoxDriverScoreManagerImpl.class);

        // providers and annotated values
        bind(BluetoothAdapter.class).toProvider(BluetoothAdapterProvider.class);
        bind(Date.class).toProvider(DateProvider.class);
        bind(Geocoder.class).toProvider(GeocoderProvider.class);
        bind(String.class).annotatedWith(SharedPreferencesName.class).toProvider(PreferencesNameProvider.class);
        bind(Handler.class).annotatedWith(MainHandler.class).toInstance(new Handler(Looper.getMainLooper()));
        bind(Ln.Print.class).to(DelphiPrinter.class);
        requestStaticInjection(DelphiPrinter.class);

        // assisted factories
        for (Class<?> factory : new Class<?>[] {
                // rest method factories
        }) {
            install(new FactoryModuleBuilder().build(factory));
        }
    }

    @Provides
    GoogleAnalytics provideGoogleAnalytics() {
        return GoogleAnalytics.getInstance(context);
    }
}
