package com.ibm.esupport.axis;

import org.eclipse.ui.IStartup;

/**
 * Early-startup hook for the workbench; earlyStartup does no work.
 */
public class StartupImpl implements IStartup {

	public void earlyStartup() {

		// Nothing to do at early startup.

	}


}
