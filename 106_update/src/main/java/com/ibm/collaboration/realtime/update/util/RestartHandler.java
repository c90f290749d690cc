package com.ibm.collaboration.realtime.update.util;

import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user whether to restart now; returns the index of the chosen button.
 */
public interface RestartHandler {

	public int promptToRestart(Shell shell);
}
