/*
 * Each thread is named after the owner plus a counter from 1, so a factory named "sync" gives
 * "sync-1", "sync-2", and runs one step below normal priority.
 */
package com.jalvono.delphi.obu.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes background threads named after their owner and numbered in order.
 */
public class DelphiThreadFactory implements ThreadFactory {

	private final String name;
	/**
	 * Atomic, so concurrent calls still get distinct numbers.
	 */
	private final AtomicInteger count = new AtomicInteger();

	public DelphiThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		return thread;
	}
}
