/*
 * A workbench preference page for the global connection settings. init loads the current context
 * from ConnectionContextMgr, or a fresh one when there is none, and wraps it in a
 * ConnectionContextForm. createContents draws a header and the form's connection group. performOk
 * validates and saves through that same form.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.community.internal.config.ConnectionContextMgr;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.ErrorUtil;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ConnectionContextPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IShellProvider {


	private ConnectionContextForm connCtxForm;

	private boolean contentsCreated;


	
	@Override
	public void init(IWorkbench workbench) {

		ConnectionContext connCtx = ConnectionContextMgr.getInstance().getConnectionCtx();
		// A new ConnectionContext stands in when the manager has none, so the form never wraps
		// null.
		if(connCtx == null)	connCtx = new ConnectionContext();
		connCtxForm = new ConnectionContextForm(connCtx);
	}

	
	@Override
	protected Control createContents(Composite parent) {

		Composite rootComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 15;
		rootComp.setLayout(layout);

		GridData rootLD = new GridData(GridData.FILL_BOTH);
		rootComp.setLayoutData(rootLD);

		Text descText = new Text(rootComp, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		descText.setText(Messages.connectionSettingsHeader);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		descText.setLayoutData(gd);

		// Connection Info Group
		connCtxForm.createConnectionInfoGroup(rootComp, Messages.globalConnectionSettings, false);

		// Marks that the form's widgets exist, since a page the user never opened has nothing to
		// read.
		contentsCreated = true;
		return rootComp;

	}

	
	@Override
	public boolean performOk() {

		boolean closeDialog = true;
		// The form is processed only after its widgets exist; processForm's result goes to
		// ErrorUtil.validate, and a false result skips saving and keeps the dialog open.
		if (contentsCreated) {
			ConnectionContext validationErrors = connCtxForm.processForm();
			if(!ErrorUtil.validate(validationErrors, getShell(), Messages.connectionSettingsError)) 
				closeDialog = false;
			else
				connCtxForm.saveGlobalConnectionContext();
		}

		// The superclass is reached only when validation passed or the page was never drawn.
		if(closeDialog) return super.performOk();
		return false;

	}

}
