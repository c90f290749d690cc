package com.ibm.collaboration.realtime.ui.util.window;

import org.eclipse.swt.widgets.Shell;

/**
 * Native window functions of one platform, supplied by that platform's fragment and used by
 * {@link WindowUtils}.
 */
public abstract class AbstractWindowUtils {

	/** The window the other calls act on. */
	protected abstract void setShell(Shell shell);

	/** Keeps the window above all others (or ends that) without activating it. */
	public abstract void setOnTopWOActivating(boolean onTop);

	/** Restores the minimized window without activating it. */
	public abstract void restoreWhenMinimizedWOActivating();

	/** Draws the user's attention to the window (e.g. flashes its task bar button) while true. */
	public abstract void notifyUser(boolean notify);

	/** Flashes the window once. */
	public abstract void flashWindow(boolean flash);
}
