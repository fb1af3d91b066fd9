/*
 * Runs each registered IFlushTimer on one shared scheduler thread, first after delay() seconds and
 * then delay() seconds after each run ends, so a slow task delays the others.
 */
package engine.db;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DBFlushTimer {
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	public static ScheduledFuture add(final IFlushTimer timer) {
		return scheduler.scheduleWithFixedDelay(timer,
				timer.delay(), timer.delay(), TimeUnit.SECONDS);
	}
	
}
