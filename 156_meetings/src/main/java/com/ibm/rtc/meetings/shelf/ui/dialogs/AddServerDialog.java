/*
 * A resizable dialog that shows a ServerDetailsComposite inside a ScrolledPage and returns the
 * entered server settings as a string map. The composite sends validation events whose Boolean
 * data turns the OK button on or off. OK starts disabled through a deferred call. okPressed copies
 * the configuration out only when the composite reports valid, so getServerConfig returns null
 * after a cancel.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.rtc.meetings.shelf.strings.Messages;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AddServerDialog extends Dialog {
	
	private Map<String, String> serverInfo = null;
	private Shell			shell = null;
	private ServerDetailsComposite 	serverDetailsComp = null;
	
	public AddServerDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.addMeetingServerTitle);
		// Kept so createDialogArea can center this shell, since JFace calls configureShell before
		// it builds the dialog area.
		this.shell = shell;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final ScrolledPage scrolledPage = new ScrolledPage(parent);

		Composite container = scrolledPage.getBody();
		scrolledPage.setShowFocusedControl(true);

		FillLayout grid = new FillLayout();
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		container.setLayout(grid);
		
		GridData scrollGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledPage.setLayoutData(scrollGD);
		
		serverDetailsComp = new ServerDetailsComposite(container, SWT.NONE);
		serverDetailsComp.setDefaults();

		serverDetailsComp.addValidationListener(new Listener() {
			public void handleEvent(Event event) {
				// event.data is cast to Boolean, so each validation event must carry a Boolean
				// value.
				boolean valid = (Boolean)event.data;
				getButton(IDialogConstants.OK_ID).setEnabled(valid);
			}
		});

		SwtUtils.centerShell(this.shell);
		super.createDialogArea(parent);
		
		// Deferred because JFace creates the button bar after createDialogArea returns, and
		// getButton would return null at this point.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		});

		return scrolledPage;
	}

	@Override
	protected void okPressed() {
		if (!serverDetailsComp.isValid())
			return;
		
		serverInfo = serverDetailsComp.getServerConfiguration();
		super.okPressed();
	}	
	
	public Map<String, String> getServerConfig() {
		return serverInfo;
	}
}
