package com.jalvono.delphi.obu.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.rest.ServerError;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;

/**
 * The message a sign-in screen shows for a failed request: the cloud's localized error messages
 * when the result carries any, else a general one.
 */
final class LoginScreenMessages {

    private LoginScreenMessages() {
        throw new AssertionError();
    }

    static String failureMessage(Context context, Bundle resultData) {
        ServerError serverError = resultData == null ? null : RequestHelperUtil.getServerError(resultData);
        if (serverError != null && !TextUtils.isEmpty(serverError.getErrorMessagesFormatted())) {
            return serverError.getErrorMessagesFormatted();
        }
        return context.getString(R.string.obu__error_requestFailed);
    }
}
