/*
 * Trims the address, then picks a search path by the configured map provider. A provider equal to
 * "Google" in any case uses the platform Geocoder; anything else uses the Baidu place search and
 * forward geocoder REST calls. Every path yields a RestMethodResult of GeocoderResults, so process
 * handles them alike. A blank address short-circuits to an empty 200 result. On success
 * storeResults replaces the search table and the count written goes back in the extra; on failure
 * the table is left as it was and the extra comes from LocationFailures.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.content.ContentValues;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.location.AddressSearchDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.geofence.BDSearchAddressRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.BaiduForwardGeocoderRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import roboguice.util.Ln;

/**
 * Request processor for worker type 35: looks an address up with the geocoder of the user's map
 * provider (the Android geocoder for Google; for Baidu a place search around the given point,
 * then the forward geocoder when the search finds nothing) and replaces the stored search results
 * with at most the asked number of places. The result extra holds how many were stored.
 */
public class SearchAddressProcessor implements Processor {

    /**
     * Callers read the number of stored places from the result bundle under this key.
     */
    public static final String EXTRA_RESULT_COUNT = "com.jalvono.delphi.obu.extra.resultCount";
    /**
     * Bounds only the wait for the listener used from API 33 on. A timeout surfaces as an
     * IOException, which becomes status 0.
     */
    private static final long GEOCODER_TIMEOUT_SECONDS = 30;

    private final UserConfigurationManager userConfigurationManager;
    private final Provider<Geocoder> geocoderProvider;
    private final BDSearchAddressRestMethodFactory bdSearchAddressRestMethodFactory;
    private final BaiduForwardGeocoderRestMethodFactory baiduForwardGeocoderRestMethodFactory;
    private final AddressSearchDBWriter addressSearchDBWriter;

    @Inject
    public SearchAddressProcessor(UserConfigurationManager userConfigurationManager,
                                  Provider<Geocoder> geocoderProvider,
                                  BDSearchAddressRestMethodFactory bdSearchAddressRestMethodFactory,
                                  BaiduForwardGeocoderRestMethodFactory baiduForwardGeocoderRestMethodFactory,
                                  AddressSearchDBWriter addressSearchDBWriter) {
        this.userConfigurationManager = userConfigurationManager;
        this.geocoderProvider = geocoderProvider;
        this.bdSearchAddressRestMethodFactory = bdSearchAddressRestMethodFactory;
        this.baiduForwardGeocoderRestMethodFactory = baiduForwardGeocoderRestMethodFactory;
        this.addressSearchDBWriter = addressSearchDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // A missing limit reads as 0 and a missing near point as null. Both cases are handled
        // further down.
        String address = requestData.getString("com.jalvono.delphi.obu.extra.address");
        int limit = requestData.getInt("com.jalvono.delphi.obu.extra.limit");
        LatLon near = requestData.getParcelable("com.jalvono.delphi.obu.extra.near");

        RestMethodResult<GeocoderResults> result;
        // Checking both the raw and the trimmed value sends null, "" and "   " here, and no
        // geocoder or REST call is made.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(address.trim())) {
            // Nothing to look up: no places.
            result = new RestMethodResult<GeocoderResults>(200, "", new GeocoderResults());
        } else if (usingGoogleMapsProvider()) {
            result = searchWithAndroidGeocoder(address.trim(), limit);
        } else {
            result = searchWithBaidu(address.trim(), near);
        }

        Bundle extra;
        // Only a successful search reaches storeResults. A failed lookup keeps the previous
        // results in the table.
        if (ProcessorResults.isSuccessful(result)) {
            extra = new Bundle();
            // The resource may be null, and storeResults treats that like an empty result.
            extra.putInt(EXTRA_RESULT_COUNT, storeResults(result.getResource(), limit));
        } else {
            extra = LocationFailures.buildExtra(result);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), extra);
    }

    private boolean usingGoogleMapsProvider() {
        String mapProvider = userConfigurationManager.getMapProvider();
        // Null, empty or any other provider name selects the Baidu path.
        return !TextUtils.isEmpty(mapProvider) && mapProvider.equalsIgnoreCase("Google");
    }

    /**
     * A geocoder failure (no service, no network) is reported with status 0 and its message.
     */
    private RestMethodResult<GeocoderResults> searchWithAndroidGeocoder(String address, int limit) {
        if (!Geocoder.isPresent()) {
            // The status -1 is at or below 0, so LocationFailures.bundleError reports it as the
            // connection-failed kind.
            return new RestMethodResult<GeocoderResults>(-1, "No geocoder is available", null);
        }
        try {
            // The geocoder is asked for at least one place. A limit of 0 therefore requests 1,
            // while storeResults would otherwise keep every place.
            List<Address> addresses = geocode(geocoderProvider.get(), address, Math.max(limit, 1));
            return new RestMethodResult<GeocoderResults>(200, "", GeocoderResults.fromAndroidAddresses(addresses));
        } catch (IOException e) {
            Ln.d(e, "geocoder failed for %s", address);
            // Timeouts, interruptions and listener errors from geocode arrive here as IOExceptions
            // too, and all of them become status 0 with their message.
            return new RestMethodResult<GeocoderResults>(0, e.getMessage(), null);
        }
    }

    /**
     * From Android 13 on through the geocoder's listener (the blocking call is deprecated there),
     * waiting at most GEOCODER_TIMEOUT_SECONDS for its answer.
     */
    private static List<Address> geocode(Geocoder geocoder, String address, int maxResults) throws IOException {
        // Below API 33 the blocking overload is used directly. From 33 on, the listener form is
        // used.
        if (Build.VERSION.SDK_INT < 33) {
            return geocoder.getFromLocationName(address, maxResults);
        }
        // A latch of one releases the wait on whichever callback fires first.
        final CountDownLatch answered = new CountDownLatch(1);
        // AtomicReferences carry the answer from the geocoder's callback thread to this waiting
        // thread.
        final AtomicReference<List<Address>> found = new AtomicReference<List<Address>>();
        final AtomicReference<String> error = new AtomicReference<String>();
        geocoder.getFromLocationName(address, maxResults, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.set(addresses);
                answered.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                // A null error message is replaced, so a non-null error always marks failure when
                // it is read below.
                error.set(errorMessage != null ? errorMessage : "The geocoder failed");
                answered.countDown();
            }
        });
        try {
            // await returns false when the time runs out before either callback counted down.
            if (!answered.await(GEOCODER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new IOException("The geocoder did not answer");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for the geocoder");
        }
        // The error is checked first because onError leaves found unset, and returning null would
        // look like an empty success.
        if (error.get() != null) {
            throw new IOException(error.get());
        }
        return found.get();
    }

    private RestMethodResult<GeocoderResults> searchWithBaidu(String address, LatLon near) {
        GeocoderParam param = new GeocoderParam();
        param.address = address;
        param.origin = near;
        // The place search is made only around a point. Without near, only the forward geocoder
        // runs.
        if (near != null) {
            RestMethodResult<GeocoderResults> searchResult = bdSearchAddressRestMethodFactory.create(param).execute();
            // A failed place search is returned as is, and so is a successful one with places.
            // Only a success with no body or no places falls through to the forward geocoder.
            if (!ProcessorResults.isSuccessful(searchResult)
                    || (searchResult.getResource() != null && !searchResult.getResource().isEmpty())) {
                return searchResult;
            }
        }
        // The forward geocoder gets the same param, origin included.
        return baiduForwardGeocoderRestMethodFactory.create(param).execute();
    }

    /**
     * Replaces the stored results by the first limit places (every place when limit is 0 or
     * less), each named, with its address on one line.
     *
     * @return the number stored
     */
    private int storeResults(GeocoderResults results, int limit) {
        // The table is cleared first, so an empty or null result leaves it empty rather than
        // showing old places.
        addressSearchDBWriter.clear();
        if (results == null || results.isEmpty()) {
            return 0;
        }
        // Example: limit 5 with 8 places stores 5, limit 5 with 3 places stores 3, and limit 0
        // stores all 8.
        int count = limit > 0 ? Math.min(limit, results.results.size()) : results.results.size();
        ContentValues[] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            GeocoderResult place = results.results.get(i);
            // An empty name falls back to the formatted address, so every stored row has a name.
            String name = !TextUtils.isEmpty(place.name) ? place.name : place.getFormattedAddress();
            values[i] = DelphiObuContent.AddressSearchResultsContent.getContentValues(name, place.getFormattedAddress(),
                    place.latitude, place.longitude);
        }
        // The count returned is the writer's own, which the extra reports.
        return addressSearchDBWriter.save(values);
    }
}
