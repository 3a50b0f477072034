package com.jalvono.delphi.obu.domain.request;

import android.content.Intent;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * A RequestService whose injected members RoboGuice fills when it is created, and a context that
 * RoboGuice's context scope can enter.
 */
public abstract class DelphiRoboRequestService extends RequestService implements RoboContext {

	private final HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

	protected DelphiRoboRequestService(int threadCount) {
		super(threadCount);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RoboGuice.getInjector(this).injectMembers(this);
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}

	protected RequestProcessorCallback buildProcessorCallback(Intent intent) {
		return new ResultReceiverRequestProcessorCallback(intent);
	}
}
