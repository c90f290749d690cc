/*
 * Runs a one-page dialog for composing a broadcast. The constructor picks the page, binds it to
 * this dialog's application and community, and lets it prepare from the init parameters. The
 * dialog then asks the page for its title source, layout, controls and Send state. On Send it
 * collects the page's result and passes it to the plug-in, and the page can change the Send state
 * at any time through setCanFinish.
 */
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
	private BroadcastWizardPage page;
	private final Application application;
	private final Community community;
	private final Object[] initParameters;
	/**
	 * Holds the Send state last set. okPressed checks it, so Send does nothing while it is false.
	 */
	private boolean canFinish = false;

	public BroadcastWizard(Shell parent, BCSApplicationPlugIn plugIn, Application application, Community community,
			Object[] initParameters) {
		super(parent);
		this.plugIn = plugIn;
		this.application = application;
		this.community = community;
		this.initParameters = initParameters;
		// The fields are assigned first because addPage hands application, community and
		// initParameters to the page. With no plug-in the application's config page is used, so
		// application must then be non-null.
		addPage(plugIn != null ? plugIn.getBroadcastWizardPage() : application.getConfigPage());
	}

	/**
	 * A wizard showing the application's own page, sending to no application plug-in.
	 */
	public BroadcastWizard(Shell parent, Application application, Community community) {
		this(parent, null, application, community, null);
	}

	/**
	 * Makes the page the one the wizard shows.
	 */
	public void addPage(BroadcastWizardPage page) {
		this.page = page;
		page.init(this, application, community);
		// The array is passed as a single Object, and the page receives null when the wizard was
		// opened without parameters.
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
		// getButton returns null until the button bar is built, so a call made before then only
		// records the flag. createButtonsForButtonBar applies the flag later.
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
		// Returning here leaves the dialog open, so a page whose preHandleFinish returns false
		// keeps the user on the page.
		if (!canFinish || !page.preHandleFinish()) {
			return;
		}
		Object results = page.getPageResults();
		// With no plug-in, or with a result that is not a BCSBroadcast, nothing is sent but the
		// dialog still closes.
		if (results instanceof BCSBroadcast && plugIn != null) {
			plugIn.handleBroadcastRequest((BCSBroadcast) results);
		}
		super.okPressed();
	}
}
