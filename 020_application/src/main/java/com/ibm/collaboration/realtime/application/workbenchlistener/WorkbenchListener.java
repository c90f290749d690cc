package com.ibm.collaboration.realtime.application.workbenchlistener;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;

/**
 * Listens to the workbench closing: the close is never vetoed, and once the workbench is down the
 * application's preferences are written out.
 */
public class WorkbenchListener implements IWorkbenchListener {

	public static final WorkbenchListener INSTANCE = new WorkbenchListener();

	private WorkbenchListener() {
	}

	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		return true;
	}

	public void postShutdown(IWorkbench workbench) {
		RTCMainPlugin plugin = RTCMainPlugin.getDefault();
		if (plugin != null) {
			plugin.savePluginPreferences();
		}
	}
}
