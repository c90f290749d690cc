/*
 * Builds a JFace dialog reporting a failed connection to a host. The constructor stores the host
 * name and controller event and widens the shell style. configureShell sets the title and icon,
 * and createDialogArea shows a single message with the host name filled in. The button bar is the
 * inherited JFace default.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtccore.event.RtcControllerEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ReconnectDialog extends Dialog {

	protected RtcControllerEvent event = null;
	private String hostName = null;

	private static Logger logger = Logger.getLogger(ReconnectDialog.class
			.getName());

	public ReconnectDialog(Shell parentShell, String hostName,
			RtcControllerEvent rtcControllerEvent) {

		super(parentShell);

		this.setShellStyle(getShellStyle() | 0x20 | 1
				| 0x800 | 0x8000 | 0x10);

		// Raises the shared class logger to FINE when it is not already loggable, so the
		// isLoggable checks in createDialogArea pass.
		if (!logger.isLoggable(Level.FINE)) {
			logger.setLevel(Level.FINE);
		}
		this.event = rtcControllerEvent;
		this.hostName = hostName;

	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setText(Messages.failedToConnectDlgTitle);
		Image img = MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16");
		shell.setImage(img);
	}

	@Override
	protected Control createDialogArea(Composite comp) {

		if (logger.isLoggable(Level.FINE)) {
			logger.entering(ReconnectDialog.class.getName(), "createDialogArea");
		}

		// Two columns are declared, but the single label spans both, inside a bordered composite.
		Composite composite = new Composite(comp, SWT.BORDER);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;

		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		if (logger.isLoggable(Level.FINE)) {
			// Reads the error code from event, so event must be non-null whenever FINE logging is
			// enabled, which the constructor forces.
			logger.fine("Error Code:" + event.getErrorCode());
		}

		// create display message
		Label msgLabel = new Label(composite, SWT.NONE);
		// NLS.bind fills the message's first placeholder with hostName.
		msgLabel
				.setText(NLS.bind(
						Messages.failedToConnectDlgMsg, hostName));
		GridData data = new GridData();
		data.horizontalSpan = 2;
		msgLabel.setLayoutData(data);
		
		
		return composite;
	}

	

}
