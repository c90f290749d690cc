package com.ibm.esupport.client.update.ui;

import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.update.ui.nls.UIStrings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in of the update-manager user interface: shared model, shell, browser and restart helpers.
 */
public class UpdateUIActivator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.esupport.update.ui"; //$NON-NLS-1$

	private static final Logger logger = ISAUpdateManagerUILogger.logger;

	private static UpdateUIActivator plugin;

	public UpdateUIActivator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static UpdateUIActivator getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * The model the wizards and the configuration view show and select in.
	 */
	public UpdateModel getUpdateModel() {
		return UpdateModel.getInstance();
	}

	/**
	 * Shell of the active workbench window, or null when no window is active.
	 */
	public static Shell getActiveWorkbenchShell() {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	/**
	 * Asks the user to restart so that installed or removed features take effect, and restarts the
	 * workbench if the user agrees.
	 * 
	 * @param restartIsReallyNeeded
	 *            true when the change only works after a restart
	 */
	public static boolean requestRestart(boolean restartIsReallyNeeded) {
		String message = NLS.bind(restartIsReallyNeeded ? UIStrings.RestartMessage
				: UIStrings.OptionalRestartMessage, UIStrings.ApplicationInRestartDialog);
		boolean restart = MessageDialog.openQuestion(getActiveWorkbenchShell(),
				UIStrings.RestartTitle, message);
		if (restart)
			PlatformUI.getWorkbench().restart();
		return restart;
	}

	/**
	 * Opens the address in the workbench's external browser.
	 */
	public static void showURL(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		} catch (PartInitException e) {
			logger.warning(e.getMessage());
		} catch (MalformedURLException e) {
			logger.warning(e.getMessage());
		}
	}
}
