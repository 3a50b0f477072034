package com.jalvono.delphi.obu.data.rest;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;
import java.util.Map;

/**
 * Injectable front for ServerErrorUtil: gives the localized ServerError of a response's headers,
 * never null (no codes and no messages when the headers hold no Error-Code).
 */
public class ServerErrorHelper {

    private final Context context;

    @Inject
    public ServerErrorHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public ServerError extractServerError(Map<String, List<String>> headers) {
        return ServerErrorUtil.extractLocalizedServerError(context, headers);
    }
}
