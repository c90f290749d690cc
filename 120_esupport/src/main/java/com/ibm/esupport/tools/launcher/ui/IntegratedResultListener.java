/*
 * Reports launch failures of integrated tools to the user in an error dialog showing the failure's
 * message. The launched and finished callbacks do nothing. LauncherUIActivator creates it with the
 * workbench.
 */
package com.ibm.esupport.tools.launcher.ui;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.internal.IListenerForIntegratedTools;
import com.ibm.esupport.tools.launcher.ui.nls.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbench;

public class IntegratedResultListener implements IListenerForIntegratedTools {

	private final IWorkbench bench;

	IntegratedResultListener(IWorkbench bench) {
		this.bench = bench;
	}

	public void toolLaunched(IToolAdapter adapter, String perspectiveId, String viewId) {
	}

	public void toolFinished(IToolAdapter adapter) {
	}

	public void toolLaunchFailed(IToolAdapter adapter, Throwable failure) {
		MessageDialog.openError(bench.getActiveWorkbenchWindow().getShell(), Messages.FailedToolLaunchTitle,
				failure.getMessage());
	}
}
