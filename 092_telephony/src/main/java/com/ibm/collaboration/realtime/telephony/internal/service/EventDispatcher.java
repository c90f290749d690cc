package com.ibm.collaboration.realtime.telephony.internal.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the event deliveries of the call service providers one after another on a single thread,
 * so listeners see the events in the order the providers raised them and a provider is never
 * blocked by a listener.
 */
public class EventDispatcher {

	private static final Logger _logger = Logger.getLogger(EventDispatcher.class.getPackage().getName());

	private static final EventDispatcher _instance = new EventDispatcher();

	private final ExecutorService _executor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "Telephony event dispatcher"); //$NON-NLS-1$
		thread.setDaemon(true);
		return thread;
	});

	private EventDispatcher() {
	}

	public static EventDispatcher getInstance() {
		return _instance;
	}

	public void dispatch(final Runnable runnable) {
		_executor.execute(() -> {
			try {
				runnable.run();
			} catch (RuntimeException e) {
				_logger.log(Level.WARNING, e.getMessage(), e);
			}
		});
	}
}
