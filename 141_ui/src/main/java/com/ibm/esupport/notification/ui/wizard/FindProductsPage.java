/*
 * Last page of the setup wizard: it shows one wrapped explanatory label, takes no input and offers
 * no Next page. The wizard enables Finish only while this page is current, and when the page is
 * shown it points the dialog's context help at its own ID.
 */
package com.ibm.esupport.notification.ui.wizard;

import com.ibm.esupport.notification.internal.nls.NotificationMessages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This simply truly needs to give the user an indication as to what is happening next.
 */
public class FindProductsPage extends WizardPage {
	/* **********************************************************
	 * GUI-based instance variables
	 ************************************************************/
	private Label introText;

	public FindProductsPage() {
		super(NotificationMessages.FindProductsPage_0);
		setDescription(NotificationMessages.FindProductsPage_1);
		setTitle(NotificationMessages.FindProductsPage_2);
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
		// A wrapping label has no natural width, so this hint sets the wrap width at 500 pixels;
		// the two leading newlines push the text down by two blank lines.
		data.widthHint = 500;
		String introString = "\n\n" + NotificationMessages.FindProductsPage_4; //$NON-NLS-1$
		introText = new Label(container, SWT.WRAP);
		introText.setText(introString);
		introText.setLayoutData(data);

		Control[] tabOrder = { introText };
		container.setTabList(tabOrder);

		super.setControl(container);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		// As the last page it keeps Next disabled, so Finish, which starts the product search, is
		// the only way forward.
		return false;
	}

	/**
	 * Redeclared in the wizard's package so the wizard's canFinish can call it.
	 */
	@Override
	protected boolean isCurrentPage() {
		return super.isCurrentPage();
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
			// All wizard pages share the dialog's shell, so each page registers its own help ID on
			// that shell whenever it becomes visible.
			workbench.getHelpSystem().setHelp(this.getShell(), "com.ibm.esupport.notification.ui.icwp0030"); //$NON-NLS-1$
		}
	} // setVisible(boolean)
}
