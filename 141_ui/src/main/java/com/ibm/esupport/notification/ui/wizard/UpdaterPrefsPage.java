/*
 * Middle wizard page: it shows a wrapped explanatory label and a link, and the link opens a
 * preference dialog restricted to the notification preferences page. The page holds no settings
 * itself; changes happen only in that dialog. Next is always allowed, and when shown the page sets
 * the dialog's context help to its own ID.
 */
package com.ibm.esupport.notification.ui.wizard;

import com.ibm.esupport.notification.internal.nls.NotificationMessages;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This wizard page presents users with a link to the notification preference page, where the update preferences are
 * configured. The page itself does not store anything; it only opens the preference page.
 */
public class UpdaterPrefsPage extends WizardPage {
	/* **********************************************************
	 * GUI-based instance variables
	 ************************************************************/
	private Label introText;

	public UpdaterPrefsPage() {
		super(NotificationMessages.UpdaterPrefsPage_0);
		setDescription(NotificationMessages.UpdaterPrefsPage_1);
		setTitle(NotificationMessages.UpdaterPrefsPage_13);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);
		GridData data = new GridData();
		// The 500-pixel width hint gives the wrapping label a width to break at instead of one
		// long line, and the two leading newlines leave blank space above the text.
		data.widthHint = 500;
		String introString = "\n\n" + NotificationMessages.UpdaterPrefsPage_4; //$NON-NLS-1$
		introText = new Label(container, SWT.WRAP);
		introText.setText(introString);
		introText.setLayoutData(data);

		Link link = new Link(container, SWT.NONE);
		link.setText(NotificationMessages.UpdaterPrefsPage_12);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				// If no workbench window is active the link click is ignored and no dialog opens.
				if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
					return;
				}
				
				// Passing the same ID as both the page to select and the only displayed ID limits
				// the dialog to the notification page; the trailing null means no data is handed
				// to it.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.ibm.esupport.notification.ui.preferences.NotificationsPreferencePage", //$NON-NLS-1$
					new String[] {
						"com.ibm.esupport.notification.ui.preferences.NotificationsPreferencePage" //$NON-NLS-1$
					},
					null);

				dialog.open();
			} // handleEvent(Event)
		}); // addListener

		// Tab order runs from the label to the link.
		Control[] tabOrder = { introText, link };
		container.setTabList(tabOrder);

		super.setControl(container);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		// No input is checked on this page, so moving on to the final page is always allowed.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			// Because the wizard dialog's shell is shared across pages, this page's help ID
			// replaces the previous page's each time it is shown.
			workbench.getHelpSystem().setHelp(this.getShell(), "com.ibm.esupport.notification.ui.icwp0020"); //$NON-NLS-1$
		}
	} // setVisible(boolean)
}
