package com.jalvono.delphi.obu.domain.interactor.localization;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.localization.SupportedLocalesGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.localization.SupportedLocales;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 55: fetches the locales the cloud supports and stores the
 * one it defaults to as the client default locale, which the app falls back to when the
 * system's language is not one it has.
 */
public class SupportedLocalesGetProcessor implements Processor {

    private final SupportedLocalesGetRestMethodFactory restMethodFactory;
    private final AppConfigurationManager appConfigurationManager;

    @Inject
    public SupportedLocalesGetProcessor(SupportedLocalesGetRestMethodFactory restMethodFactory,
                                        AppConfigurationManager appConfigurationManager) {
        this.restMethodFactory = restMethodFactory;
        this.appConfigurationManager = appConfigurationManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        RestMethodResult<SupportedLocales> result = restMethodFactory.create().execute();
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null
                && !TextUtils.isEmpty(result.getResource().defaultLocale)) {
            appConfigurationManager.storeClientDefaultLocale(result.getResource().defaultLocale);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
