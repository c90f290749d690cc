package com.ibm.collaboration.realtime.bcs.application.freejam;

import com.ibm.collaboration.realtime.bcs.application.freejam.strings.Messages;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.RtcUIView;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class FreeJamView extends RtcUIView {

	static FreeJamView instance = null;


	/**
	 * Shows a warning asking the user whether to connect to Sametime in order
	 * to participate. Returns true if the user answered yes.
	 */
	protected boolean showConnectDialog() {
		// Modal; blocks until the user answers. Closing the box without choosing Yes counts as no.
		MessageBox box = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
		box.setText(Messages.warning);
		box.setMessage(NLS.bind(Messages.in_order_to_participate, Messages.sametime));
		int result = box.open();
		if (result == SWT.YES) {
			return true;
		}
		return false;

	}

	/**
	 * Gets the plugin
	 */
	protected RtcUIPlugin getPlugin() {
		return FreeJamPlugIn.getDefault();
	}

	/**
	 * Initializes the GUI
	 */
	protected void initShell() {
		super.initShell();

	}

	/**
	 * Static method to get the shared instance of the view
	 * @return the shared instance.
	 */
	public static synchronized FreeJamView getInstance() {
		// Synchronized, so only one view is ever created. initShell runs before it is returned, so
		// getShell is ready for showConnectDialog.
		if (instance == null) {
			instance = new FreeJamView();
			instance.initShell();
		}
		return instance;

	}


}
