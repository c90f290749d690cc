package com.ibm.collaboration.realtime.update.actions;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.update.ui.UpdateManagerUI;

/**
 * Opens the plugin management preference page when click2install is enabled. Otherwise it opens
 * the Update Manager configuration dialog.
 */
public class ConfigurationManagerAction extends PluginUpdateAction {
	
	private static String pluginMgmtPage = "com.ibm.collaboration.realtime.click2install.ui.PluginManagementPreferencePage";

	/**
	 * The constructor.
	 */
	public ConfigurationManagerAction() {
	}

	/**
	 * The action has been activated. The argument of the method represents the
	 * 'real' action sitting in the workbench UI.
	 * 
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	@Override
	public void run(IAction action) {

		if (RTCMainPlugin.click2installEnable) {
			WorkbenchAdapter.showPreferences(pluginMgmtPage);
		} else {
			// The dialog is parented to the display's currently active shell.
			UpdateManagerUI.openConfigurationManager(DisplayLoop.getDisplay().getActiveShell());
		}
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		// Menu and keyboard triggers take the same path as run().
		run(action);
	}
}
