package com.jalvono.delphi.obu.domain.request;

import android.os.Bundle;

/**
 * Receives the result of a processor: its status code, message and extra data.
 */
public interface RequestProcessorCallback {

	Bundle send(int resultCode, String msg, Bundle extra);

	boolean isReceiverNotified();
}
