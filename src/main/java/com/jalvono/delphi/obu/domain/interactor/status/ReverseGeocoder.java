/*
 * Chooses between the platform Geocoder and a Baidu rest method on each call, from the user's map
 * provider setting. The platform answer is wrapped in the same RestMethodResult shape, so callers
 * handle both alike. On the platform path, a missing geocoder gives -1 and an IOException from the
 * lookup gives 0 with its message. Otherwise the result is 200 with the converted addresses. The
 * lookup blocks the calling thread: below API 33 in the synchronous call, from 33 on by waiting on
 * a latch the listener releases.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.BaiduReverseGeocoderRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import roboguice.util.Ln;

/**
 * Finds the address of a point through the geocoder of the user's map provider: the device's
 * geocoder for Google, the Baidu reverse geocoder otherwise. The answer comes as a rest method
 * result: 200 with the places found (possibly none), or a failure status (0 or below when the
 * geocoder could not answer) with its message.
 */
public class ReverseGeocoder {

    private static final int GEOCODER_TIMEOUT_SECONDS = 30;
    /**
     * Only one address is asked for, as a single place is all the result needs to carry.
     */
    private static final int MAX_RESULTS = 1;

    private final UserConfigurationManager userConfigurationManager;
    /**
     * The geocoder is taken from the provider on each lookup rather than held in a field.
     */
    private final Provider<Geocoder> geocoderProvider;
    private final BaiduReverseGeocoderRestMethodFactory baiduReverseGeocoderRestMethodFactory;

    @Inject
    public ReverseGeocoder(UserConfigurationManager userConfigurationManager, Provider<Geocoder> geocoderProvider,
                           BaiduReverseGeocoderRestMethodFactory baiduReverseGeocoderRestMethodFactory) {
        this.userConfigurationManager = userConfigurationManager;
        this.geocoderProvider = geocoderProvider;
        this.baiduReverseGeocoderRestMethodFactory = baiduReverseGeocoderRestMethodFactory;
    }

    public RestMethodResult<GeocoderResults> reverseGeocode(LatLon location) {
        // Any provider value other than "Google" (case-insensitive), including none, uses the
        // Baidu rest method.
        if (usingGoogleMapsProvider()) {
            return reverseGeocodeWithAndroidGeocoder(location);
        }
        GeocoderParam param = new GeocoderParam();
        param.location = location;
        return baiduReverseGeocoderRestMethodFactory.create(param).execute();
    }

    private boolean usingGoogleMapsProvider() {
        String mapProvider = userConfigurationManager.getMapProvider();
        return !TextUtils.isEmpty(mapProvider) && mapProvider.equalsIgnoreCase("Google");
    }

    private RestMethodResult<GeocoderResults> reverseGeocodeWithAndroidGeocoder(LatLon location) {
        // isPresent tells whether the device has a geocoding backend; without one, -1 is returned
        // without trying a lookup.
        if (!Geocoder.isPresent()) {
            return new RestMethodResult<GeocoderResults>(-1, "No geocoder is available", null);
        }
        try {
            List<Address> addresses = geocode(geocoderProvider.get(), location);
            return new RestMethodResult<GeocoderResults>(200, "", GeocoderResults.fromAndroidAddresses(addresses));
        } catch (IOException e) {
            Ln.d(e, "geocoder failed for %s", location);
            // A status of 0 with a null resource marks the lookup as failed for callers that check
            // for 200 and a resource.
            return new RestMethodResult<GeocoderResults>(0, e.getMessage(), null);
        }
    }

    /**
     * From Android 13 on through the geocoder's listener (the blocking call is deprecated there),
     * waiting at most GEOCODER_TIMEOUT_SECONDS for its answer.
     */
    @SuppressWarnings("deprecation")
    private static List<Address> geocode(Geocoder geocoder, LatLon location) throws IOException {
        if (Build.VERSION.SDK_INT < 33) {
            return geocoder.getFromLocation(location.latitude, location.longitude, MAX_RESULTS);
        }
        // The latch is released once by whichever listener method runs, and the two references
        // carry its answer back to the waiting thread.
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<List<Address>> found = new AtomicReference<List<Address>>();
        final AtomicReference<String> error = new AtomicReference<String>();
        geocoder.getFromLocation(location.latitude, location.longitude, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.set(addresses);
                answered.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                // A null message is replaced so the error reference is still set, which is how the
                // code after the wait tells failure from success.
                error.set(errorMessage != null ? errorMessage : "The geocoder failed");
                answered.countDown();
            }
        });
        try {
            // A timeout becomes an IOException, which reverseGeocodeWithAndroidGeocoder turns into
            // status 0.
            if (!answered.await(GEOCODER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new IOException("The geocoder did not answer");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees the interrupt after
            // the exception.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while geocoding", e);
        }
        if (error.get() != null) {
            throw new IOException(error.get());
        }
        return found.get();
    }
}
