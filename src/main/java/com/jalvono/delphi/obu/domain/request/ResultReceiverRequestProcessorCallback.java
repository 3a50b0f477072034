/*
 * Builds the result bundle for a request, adding its request id and original intent, and sends it
 * to the ResultReceiver stored in that intent. It reports a notification only after a send
 * actually happened.
 */
package com.jalvono.delphi.obu.domain.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ResultReceiverRequestProcessorCallback implements RequestProcessorCallback {

	private Intent originalIntent;
	private boolean receiverNotified;

	ResultReceiverRequestProcessorCallback(Intent originalIntent) {
		this.originalIntent = originalIntent;
	}

	@Override
	public Bundle send(int resultCode, String msg, Bundle extra) {
		Bundle resultBundle = extra;

		int requestId = RequestService.getRequestId(originalIntent);

		if (resultBundle == null) {
			resultBundle = new Bundle();
		}

		RequestHelperUtil.bundleRequestId(resultBundle, requestId);
		RequestHelperUtil.bundleStatusCode(resultBundle, resultCode);
		RequestHelperUtil.bundleStatusMsg(resultBundle, msg);
		RequestHelperUtil.bundleOriginalIntent(resultBundle, originalIntent);

		// Integer division by 100 marks 200 to 299 as success; 404 gives 4 and -1 gives 0, both
		// failures.
		boolean isRequestSuccessful = (resultCode / 100 == 2);
		RequestHelperUtil.bundleRequestSuccessful(resultBundle, isRequestSuccessful);

		ResultReceiver serviceReceiver = RequestService.getResultReceiver(originalIntent);

		// With no receiver in the intent the flag stays false, which makes DelphiRequestService
		// report the request as failed.
		if (serviceReceiver != null) {
			serviceReceiver.send(resultCode, resultBundle);
			receiverNotified = true;
		}
		return resultBundle;
	}

	@Override
	public boolean isReceiverNotified() {
		return receiverNotified;
	}
}
