/*
 * Shows a modal information dialog that names the found manifest update, by its name or else its
 * id, and offers to restart now or wait five minutes.
 */
package com.ibm.collaboration.realtime.update.provisioning;

import com.ibm.collaboration.realtime.update.strings.Messages;
import com.ibm.collaboration.realtime.update.util.RestartHandler;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user to restart after a manifest update has been found.
 */
public class ManifestUpdateRestartHandler implements RestartHandler {
	
	private ManifestUpdate update;
	
	ManifestUpdateRestartHandler(ManifestUpdate update) {
		this.update = update;
	}
	
	/**
	 * Returns the index of the pressed button from dialog.open(): 0 for restart now, which is also
	 * the default, and 1 for waiting. A null update leaves the name in the message empty.
	 */
	public int promptToRestart(Shell shell) {
		String title = Messages.ibmLotusSametimeConnect; 
		String id = ""; //$NON-NLS-1$
		if (update != null) {
			id = update.getName()!=null? update.getName(): update.getId();
		}
		String message = NLS.bind(Messages.manifestUpdatesFound, id);
		String[] buttons = new String[] { Messages.restartNow, Messages.bind(Messages.wait_x_minutes, "5") }; //$NON-NLS-1$
		MessageDialog dialog = new MessageDialog(shell, title, null, 
										message, MessageDialog.INFORMATION, buttons, 0);
		return dialog.open();
	}
}
