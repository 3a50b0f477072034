package com.jalvono.delphi.obu.domain.request;

import android.content.Intent;

import roboguice.RoboGuice;

/**
 * A RequestService whose injected members RoboGuice fills when it is created.
 */
public abstract class DelphiRoboRequestService extends RequestService {

	protected DelphiRoboRequestService(int threadCount) {
		super(threadCount);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RoboGuice.getInjector(this).injectMembers(this);
	}

	protected RequestProcessorCallback buildProcessorCallback(Intent intent) {
		return new ResultReceiverRequestProcessorCallback(intent);
	}
}
