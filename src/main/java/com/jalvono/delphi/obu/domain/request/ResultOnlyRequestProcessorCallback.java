/*
 * Builds the result bundle, with code, message and a success flag true for any 2xx code, but
 * delivers it nowhere. isReceiverNotified therefore always reports false.
 */
package com.jalvono.delphi.obu.domain.request;

import android.os.Bundle;

public class ResultOnlyRequestProcessorCallback implements RequestProcessorCallback {

	@Override
	public Bundle send(int resultCode, String msg, Bundle extra) {
		// The given extra is written into and returned, not copied.
		Bundle resultBundle = extra;

		if (resultBundle == null) {
			resultBundle = new Bundle();
		}

		RequestHelperUtil.bundleStatusCode(resultBundle, resultCode);
		RequestHelperUtil.bundleStatusMsg(resultBundle, msg);

		boolean isRequestSuccessful = (resultCode / 100 == 2);
		RequestHelperUtil.bundleRequestSuccessful(resultBundle, isRequestSuccessful);

		return resultBundle;
	}

	@Override
	public boolean isReceiverNotified() {
		return false;
	}

}
