package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.widgets.Display;

/**
 * A piece of work the table runs on the user-interface thread, either later (after the events in
 * the queue) or at once.
 */
abstract class DisplayUIJob {

	private final String name;

	DisplayUIJob(String name) {
		this.name = name;
	}

	public abstract void runInUIThread();

	/**
	 * Runs the job later on the user-interface thread.
	 */
	public void schedule() {
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				runInUIThread();
			}
		});
	}

	/**
	 * Runs the job now, on the user-interface thread.
	 */
	public void scheduleSync() {
		Display display = getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			runInUIThread();
		} else {
			display.syncExec(new Runnable() {
				public void run() {
					runInUIThread();
				}
			});
		}
	}

	private static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	public String toString() {
		return name;
	}
}
