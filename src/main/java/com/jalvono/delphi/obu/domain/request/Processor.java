package com.jalvono.delphi.obu.domain.request;

import android.os.Bundle;

/**
 * Does the work of one request type and reports its result through the callback, returning the
 * bundle that the callback built.
 */
public interface Processor {

	Bundle process(Bundle requestData, RequestProcessorCallback callback);
}
