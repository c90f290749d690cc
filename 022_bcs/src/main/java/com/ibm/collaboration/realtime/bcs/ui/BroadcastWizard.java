package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSApplicationPlugIn;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog that sends one broadcast: it shows the application's page for a community and, on
 * Send, hands the page's broadcast to the application.
 */
public class BroadcastWizard extends Dialog {

	private final BCSApplicationPlugIn plugIn;
	private final BroadcastWizardPage page;
	private final Object[] initParameters;
	private boolean canFinish = false;

	public BroadcastWizard(Shell parent, BCSApplicationPlugIn plugIn, Application application, Community community,
			Object[] initParameters) {
		super(parent);
		this.plugIn = plugIn;
		this.page = plugIn.getBroadcastWizardPage();
		this.initParameters = initParameters;
		page.init(this, application, community);
		page.preparePage(initParameters);
	}

	public Object[] getInitParameters() {
		return initParameters;
	}

	public BroadcastWizardPage getPage() {
		return page;
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
		Button send = getButton(IDialogConstants.OK_ID);
		if (send != null && !send.isDisposed()) {
			send.setEnabled(canFinish);
		}
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(page.getApplication() == null ? Messages.broadcastSuite : page.getApplication().getDisplayName());
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite holder = new Composite(area, SWT.NONE);
		holder.setLayoutData(new GridData(GridData.FILL_BOTH));
		holder.setLayout(page.getPageLayout());
		page.createControls(holder);
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		setCanFinish(page.canFinish());
	}

	protected void okPressed() {
		if (!canFinish || !page.preHandleFinish()) {
			return;
		}
		Object results = page.getPageResults();
		if (results instanceof BCSBroadcast) {
			plugIn.handleBroadcastRequest((BCSBroadcast) results);
		}
		super.okPressed();
	}
}
