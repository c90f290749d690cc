// Stand-in for the meeting-server client toolkit: one daemon thread working through a command queue.
package com.ibm.rtccore.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The constructor's daemon thread runs commands in posting order; after stop, posts are ignored
 * and the thread drains the queue, cleared unless finishPending.
 */
public class DefaultCommandDispatcher implements CommandDispatcher, Runnable {

	private static final Logger logger = Logger.getLogger(DefaultCommandDispatcher.class.getName());

	private final LinkedBlockingQueue<AbstractCommand> queue = new LinkedBlockingQueue<AbstractCommand>();
	private final Thread thread;
	private volatile boolean stopped = false;

	public DefaultCommandDispatcher(String name) {
		thread = new Thread(this, name);
		thread.setDaemon(true);
		thread.start();
	}

	public void postCommand(AbstractCommand command) {
		if (!stopped) {
			queue.add(command);
		}
	}

	public void stop(boolean finishPending) {
		stopped = true;
		if (!finishPending) {
			queue.clear();
		}
		thread.interrupt();
	}

	public void run() {
		while (true) {
			try {
				execute(queue.take());
			} catch (InterruptedException e) {
				AbstractCommand pending;
				while ((pending = queue.poll()) != null) {
					execute(pending);
				}
				return;
			}
		}
	}

	private void execute(AbstractCommand command) {
		try {
			command.process();
		} catch (RuntimeException e) {
			logger.log(Level.WARNING, "Command failed", e); //$NON-NLS-1$
		}
	}
}
