/*
 * Guice calls configure once, while the injector is built. It first takes the base module's
 * bindings, then those of PropertiesModule, then links interfaces to implementations, binds
 * providers and annotated values, and finally installs one generated factory module per class in
 * the array. The one Context field serves both PropertiesModule and the GoogleAnalytics provider
 * method, which Guice calls later, whenever GoogleAnalytics is injected. Because every binding is
 * checked when the injector is created, an error here, such as a key bound twice or a factory
 * Guice cannot implement, stops injector creation rather than failing at the place that injects.
 */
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

    /**
     * Kept for configure and the provider method below; both run after construction, so the
     * context must be the one the whole injector lives with.
     */
    private final Context context;

    public DelphiModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // Runs first so BaseModule's bindings are in place; Guice rejects a key bound twice, so
        // nothing BaseModule or PropertiesModule binds may be bound again here.
        super.configure();
        // Installed bindings join this same injector, under the same rule that each key is bound
        // once.
        install(new PropertiesModule(context));

        // interfaces and their implementations
        bind(SessionManager.class).to(SessionManagerImpl.class);
        // These linked bindings carry no scope, so each injection builds a new implementation
        // object, unless the implementation class itself carries a scope annotation, as
        // ProgressDialogHelper does with @ContextSingleton; that scope then holds through the
        // link.
        bind(SessionPersistance.class).to(SessionPersistanceImpl.class);
        bind(DelphiActivityHelper.class).to(DefaultDelphiActivityHelper.class);
        bind(DelphiRequestHelper.class).to(DelphiRequestHelperImpl.class);
        bind(HtmlResourceHelper.class).to(DefaultHtmlResourceHelper.class);
        bind(java.net.URI.class).annotatedWith(com.jalvono.delphi.obu.ui.webview.UiHtmlWebsitePathUri.class).toInstance(java.net.URI.create("file:///android_asset/"));
        bind(HeaderConfigurator.class).to(HeaderConfiguratorImpl.class);
        // The only binding in this list with an explicit scope: the whole injector shares one
        // tracker, so state it keeps is seen by every class that injects it.
        bind(Tracker.class).to(TrackerImpl.class).in(Singleton.class);
        bind(AppConfigurationManager.class).to(AppConfigurationManagerImpl.class);
        bind(DelphiConfigurationManager.class).to(DelphiConfigurationManagerImpl.class);
        bind(ExternalConfigurationManager.class).to(ExternalConfigurationManagerImpl.class);
        // Fully qualified names here and below bind just as the imported ones above do; only the
        // way the class is named differs.
        bind(com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager.class).to(com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManagerImpl.class);
        bind(VehicleGateway.class).to(VehicleGatewayImpl.class);
        // An interface left out of this list can be injected only if Guice finds some other
        // binding for it; otherwise building the object that needs it fails.
        bind(IvoxDriverScoreManager.class).to(IvoxDriverScoreManagerImpl.class);
        bind(com.jalvono.delphi.obu.ui.status.alert.VehicleAlertPresenter.class).to(com.jalvono.delphi.obu.ui.status.alert.VehicleAlertPresenterImpl.class);
        bind(com.jalvono.delphi.obu.ui.status.health.VehicleHealthPresenter.class).to(com.jalvono.delphi.obu.ui.status.health.VehicleHealthPresenterImpl.class);
        bind(com.jalvono.delphi.obu.ui.trip.RecentTripsPresenter.class).to(com.jalvono.delphi.obu.ui.trip.RecentTripsPresenterImpl.class);
        // Each writer interface is linked to its Impl class in the same unscoped way, so two
        // classes that inject the same writer get two separate objects.
        bind(com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriter.class).to(com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriterImpl.class);
        bind(com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveDbWriter.class).to(com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveDbWriterImpl.class);
        bind(com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveCategoryTypeDbWriter.class).to(com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveCategoryTypeDbWriterImpl.class);
        bind(com.jalvono.delphi.obu.data.db.keyfob.AuthorizationDeviceCountDbWriter.class).to(com.jalvono.delphi.obu.data.db.keyfob.AuthorizationDeviceCountDbWriterImpl.class);
        bind(com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriter.class).to(com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriterImpl.class);
        bind(com.jalvono.delphi.obu.data.db.keyfob.KeyfobSupportedCommandsDbWriter.class).to(com.jalvono.delphi.obu.data.db.keyfob.KeyfobSupportedCommandsDbWriterImpl.class);
        bind(com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter.class).to(com.jalvono.delphi.obu.data.db.location.GeofenceDbWriterImpl.class);
        bind(com.jalvono.delphi.obu.data.db.location.GeofencesDbWriter.class).to(com.jalvono.delphi.obu.data.db.location.GeofencesDbWriterImpl.class);
        // Added like any other line here; a second binding of this interface anywhere in these
        // modules would make injector creation fail.
        bind(com.jalvono.delphi.obu.data.bluetooth.ObuMessageReceiver.class).to(com.jalvono.delphi.obu.data.bluetooth.ObuMessageReceiverImpl.class);

        // providers and annotated values
        bind(BluetoothAdapter.class).toProvider(BluetoothAdapterProvider.class);
        // Each injection of Date asks DateProvider again rather than reusing one instance, so what
        // is returned depends on the provider at the moment of injection.
        bind(Date.class).toProvider(DateProvider.class);
        bind(Geocoder.class).toProvider(GeocoderProvider.class);
        // RoboGuice reads this annotated String as the name under which the SharedPreferences it
        // injects are opened, so this provider decides which preferences file those injections
        // use.
        bind(String.class).annotatedWith(SharedPreferencesName.class).toProvider(PreferencesNameProvider.class);
        // Created once, while the module is configured, so every @MainHandler injection shares
        // this one Handler, and whatever it is given to post runs on the main thread, whichever
        // thread posts it.
        bind(Handler.class).annotatedWith(MainHandler.class).toInstance(new Handler(Looper.getMainLooper()));
        // RoboGuice's Ln writes its output through the bound Print, so every Ln call in the app
        // goes through DelphiPrinter.
        bind(Ln.Print.class).to(DelphiPrinter.class);
        // Guice fills DelphiPrinter's static injected members when the injector is created, since
        // no instance of it needs to exist for those statics to be set.
        requestStaticInjection(DelphiPrinter.class);

        // assisted factories
        for (Class<?> factory : new Class<?>[] {
                // rest method factories
                com.jalvono.delphi.obu.data.rest.location.geofence.GeofencesGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceAddRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceUpdateRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceDeleteRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.location.geofence.BDSearchAddressRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.location.LatestVehicleLocationGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.location.LiveTrackingStateGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.location.LiveTrackingStateUpdateRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.BaiduForwardGeocoderRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.BaiduReverseGeocoderRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.BaiduMapsStaticImageRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.GoogleMapsStaticImageRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.DTCDefinitionsGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.IvoxSecureSSOTokenRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.VehicleInfoGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.UpdateOdometerRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.DTCGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.DTCDeleteRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.VehicleRequestCreateRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.VehicleRequestGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.status.VehicleLocationsGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsClearRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.trip.RecentTripsGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.trip.TripBreadcrumbsGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.login.LoginRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.login.LogoutRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.login.ForgotPasswordRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.login.ForgotUsernameRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.login.UserInfoGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.login.UserConfigurationGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoSetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.login.ObuTypeGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.keyfob.KeyfobCommandRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.keyfob.KeyfobSupportedCommandsGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.ecodrive.EcoDriveCategoryTypesGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.ecodrive.EcoDriveGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.localization.SupportedLocalesGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.report.GetRecurringReportRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.report.GetThirdPartyReportRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.report.OneTimeReportRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.report.SetRecurringReportRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.report.SetThirdPartyReportRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.ChangePasswordRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.ObuAddRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.ObuDeleteRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.ObuHotspotClientsGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigSetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.PairedDeviceAuthorizationRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.PairedDeviceUnpairRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.PairedDevicesGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.SetBluetoothStatusRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationGetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationSetRestMethodFactory.class,
                com.jalvono.delphi.obu.data.rest.settings.VehicleIdentificationSetRestMethodFactory.class,
        }) {
            // FactoryModuleBuilder implements each factory interface from its methods' return
            // types: parameters marked @Assisted come from the caller, all others from this
            // injector. A factory interface left out of the array has no implementation, and
            // injecting it fails; adding one means adding its class to the array above.
            install(new FactoryModuleBuilder().build(factory));
        }
    }

    /**
     * Unscoped, so Guice calls this method for every injection of GoogleAnalytics and hands over
     * whatever getInstance returns for the module's context.
     */
    @Provides
    GoogleAnalytics provideGoogleAnalytics() {
        return GoogleAnalytics.getInstance(context);
    }
}
