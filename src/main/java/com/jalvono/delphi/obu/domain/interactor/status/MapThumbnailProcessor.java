/*
 * Picks one of two static-map rest methods from the user's map provider setting and runs it with
 * the request's parameters. A 200 reply with image bytes is written under the app's files
 * directory. The point, the app locale and the file's URI are then recorded for the vehicle. The
 * database row is written only after the file write and rename succeed, so a stored URI names a
 * finished image. Any other reply passes its status and message through unchanged, with no extras,
 * and nothing is stored.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.db.status.VehicleStaticMapDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.BaiduMapsStaticImageRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.GoogleMapsStaticImageRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.ByteArrayResource;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.domain.model.status.VehicleStaticMap;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import roboguice.util.Ln;

/**
 * Request processor for worker type 30: fetches a static map image of a vehicle's location from
 * the user's map provider (Google's static maps, or Baidu's), keeps it as the vehicle's map image
 * file in the app's files, and stores what it shows (point, locale) with the file's URL. An image
 * that cannot be written is reported as status -1.
 */
public class MapThumbnailProcessor implements Processor {

    private final Context context;
    private final UserConfigurationManager userConfigurationManager;
    private final AppConfigurationManager appConfigurationManager;
    private final GoogleMapsStaticImageRestMethodFactory googleMapsStaticImageRestMethodFactory;
    private final BaiduMapsStaticImageRestMethodFactory baiduMapsStaticImageRestMethodFactory;
    private final VehicleStaticMapDBWriter vehicleStaticMapDBWriter;
    /**
     * Injected by name and handed only to the Google rest method; the Baidu path takes just the
     * parameters.
     */
    private final String googleMapsApiKey;

    @Inject
    public MapThumbnailProcessor(Context context, UserConfigurationManager userConfigurationManager,
                                 AppConfigurationManager appConfigurationManager,
                                 GoogleMapsStaticImageRestMethodFactory googleMapsStaticImageRestMethodFactory,
                                 BaiduMapsStaticImageRestMethodFactory baiduMapsStaticImageRestMethodFactory,
                                 VehicleStaticMapDBWriter vehicleStaticMapDBWriter,
                                 @Named("google.maps.staticmap.apiKey") String googleMapsApiKey) {
        this.context = context;
        this.userConfigurationManager = userConfigurationManager;
        this.appConfigurationManager = appConfigurationManager;
        this.googleMapsStaticImageRestMethodFactory = googleMapsStaticImageRestMethodFactory;
        this.baiduMapsStaticImageRestMethodFactory = baiduMapsStaticImageRestMethodFactory;
        this.vehicleStaticMapDBWriter = vehicleStaticMapDBWriter;
        this.googleMapsApiKey = googleMapsApiKey;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        MapThumbnailParam param = requestData.getParcelable("com.jalvono.delphi.obu.extra.mapThumbnailParam");
        // A missing vehicle id throws because that id names both the image file and the stored
        // row.
        if (param == null || param.vehicleId == null) {
            throw new IllegalArgumentException("A map thumbnail request needs its parameters and vehicle id");
        }
        // The locale is read before the request, as the Google rest method reads it.
        String mapLocale = appConfigurationManager.retrieveAppLocale();

        RestMethodResult<ByteArrayResource> result;
        // Any provider value other than "Google" (case-insensitive), including an unset one, goes
        // to Baidu.
        if (usingGoogleMapsProvider()) {
            result = googleMapsStaticImageRestMethodFactory.create(param, googleMapsApiKey).execute();
        } else {
            result = baiduMapsStaticImageRestMethodFactory.create(param).execute();
        }

        int statusCode = result.getStatusCode();
        String statusMsg = result.getStatusMsg();
        // All three checks guard the write: a 200 with no resource or no bytes is passed on as 200
        // with nothing stored.
        if (statusCode == 200 && result.getResource() != null && result.getResource().getBytes() != null) {
            try {
                File imageFile = writeImageFile(param.vehicleId, result.getResource().getBytes());
                vehicleStaticMapDBWriter.save(param.vehicleId, new VehicleStaticMap(param.latitude, param.longitude,
                        mapLocale, Uri.fromFile(imageFile).toString()));
            } catch (IOException e) {
                Ln.e(e, "could not keep the map image of vehicle %s", param.vehicleId);
                // This replaces the server's 200 so the caller does not treat an image that was
                // never kept as success; the message becomes the exception's.
                statusCode = -1;
                statusMsg = e.getMessage();
            }
        }
        return callback.send(statusCode, statusMsg, null);
    }

    private boolean usingGoogleMapsProvider() {
        String mapProvider = userConfigurationManager.getMapProvider();
        return !TextUtils.isEmpty(mapProvider) && mapProvider.equalsIgnoreCase("Google");
    }

    /**
     * Writes the image to a temporary file first and then renames it, so a reader never sees a
     * half-written image.
     */
    private File writeImageFile(String vehicleId, byte[] image) throws IOException {
        // Images live in a staticmaps folder under the app's private files directory. mkdirs is
        // tried only when that folder is not there yet. If it fails, the IOException makes process
        // report -1.
        File directory = new File(context.getFilesDir(), "staticmaps");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        // There is one file name per vehicle, so vehicle id 42 gives vehicle_42.png and each new
        // image takes the place of that vehicle's earlier one.
        File imageFile = new File(directory, "vehicle_" + vehicleId + ".png");
        File partFile = new File(directory, "vehicle_" + vehicleId + ".part");
        FileOutputStream out = new FileOutputStream(partFile);
        try {
            out.write(image);
        } finally {
            // Closing in finally releases the stream even when the write throws; the exception
            // still propagates and the rename is skipped.
            out.close();
        }
        // If the rename fails, the IOException makes process report -1 and no row is saved.
        if (!partFile.renameTo(imageFile)) {
            throw new IOException("Cannot write " + imageFile);
        }
        return imageFile;
    }
}
