/*
 * Turns a response's Error-Code header into a ServerError holding the recognised error codes and
 * one localized message per code. Codes are read from the first header value, split on commas, and
 * mapped to ErrorCode constants by turning hyphens into underscores; unknown ones are logged and
 * dropped. Each code is then mapped back to its hyphenated form to build a string resource name.
 * That resource is looked up and has its tenant service title token replaced.
 */
package com.jalvono.delphi.obu.data.rest;

import android.content.Context;

import com.jalvono.delphi.obu.util.AppNameUtil;
import com.jalvono.delphi.obu.util.LocalizedStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import roboguice.util.Ln;

public final class ServerErrorUtil {

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private ServerErrorUtil() {
        //not intended to be initialized
        throw new AssertionError();
    }

    public static ServerError extractLocalizedServerError(final Context context, final Map<String, List<String>> headers) {
        final List<ErrorCode> errorCodes = extractErrorCodes(headers);
        final List<String> errorMessages = extractLocalizedErrorMessages(context, errorCodes);
        return new ServerError(errorCodes, errorMessages);
    }

    private static List<ErrorCode> extractErrorCodes(final Map<String, List<String>> headers) {
        final List<ErrorCode> errorCodes = new ArrayList<ErrorCode>();
        // Null headers, a missing "Error-Code" key or an empty first value give an empty list
        // without the E_99999 fallback, which applies only when codes were present but none was
        // recognised.
        if (headers != null) {
            final List<String> values = extractValues(headers, "Error-Code");
            if(values != null && values.size() > 0 && !StringUtils.isEmpty(values.get(0))) {
                // StringUtils.split drops empty tokens but does not trim, so "A,,B" gives two
                // tokens and a space after a comma stays part of the next code.
                final String[] valuesArray = StringUtils.split(values.get(0), ",");
                convertStringsToErrorCodes(valuesArray, errorCodes);
            }
        }
        return errorCodes;
    }

    private static List<String> extractLocalizedErrorMessages(final Context context, final List<ErrorCode> errorCodes) {
        final List<String> errorMessages = new ArrayList<String>();
        for (ErrorCode errorCode : errorCodes) {
            errorMessages.add(extractLocalizedErrorMsg(context, errorCode));
        }
        return errorMessages;
    }

    public static String extractLocalizedErrorMsg(final Context context, final ErrorCode errorCode) {
        String errorCodeString = ErrorCodeConverter.toString(errorCode);
        return extractLocalizedErrorMsg(context, errorCodeString);
    }

    public static String extractLocalizedErrorMsg(final Context context, final String errorCodeString) {
        // E_99999 arrives here as "E-99999", loses its hyphens and is lower-cased, giving the
        // resource name "obu__error_e99999".
        final String errorCodeResName = "obu__error_" + errorCodeString.replace("-", "").toLowerCase();
        return AppNameUtil.replaceTenantServiceTitleToken(context, LocalizedStringUtil.getStringResourceByName(context, errorCodeResName));
    }

    private static List<String> extractValues(Map<String, List<String>> headers, String key) {
        return headers.get(key);
    }

    private static void convertStringsToErrorCodes(final String[] errorCodeStrings, List<ErrorCode> finalList) {
        for (final String errorCodeString : errorCodeStrings) {
            try {
                ErrorCode errorCode = ErrorCodeConverter.toErrorCode(errorCodeString);
                finalList.add(errorCode);
            } catch (final IllegalArgumentException e) {
                Ln.e("ErrorCode was not recognized by the application. Error message will not be available.");
                Ln.d("ErrorCode = %s", errorCodeString);
            }

        }
        if (noValidErrorCodeFound(finalList)) {
            finalList.add(ErrorCode.E_99999); // fall back to the generic error code
        }
    }

    private static boolean noValidErrorCodeFound(List<ErrorCode> finalList) {
        return finalList.isEmpty();
    }

    static class ErrorCodeConverter {

        public static String toString(ErrorCode errorCode) {
            return errorCode.name().replace("_", "-");
        }

        public static ErrorCode toErrorCode(String value) throws IllegalArgumentException {
            return ErrorCode.valueOf(value.replace("-", "_"));
        }

    }

}
