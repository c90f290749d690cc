/*
 * Each time the page is shown, it first runs the dependency lookup as an AddDependenyTask under a
 * BusyIndicatorWorker. It then fills its table from the selected products of the WizardUpdate
 * singleton and shows the first product's license text. Choosing a row shows that row's license.
 * Either radio button runs a SetPageCompleteTask that is given the accept button, and the page
 * starts incomplete with Decline chosen. The table, text and accept button exist only after
 * createContents, so setVisible(true) relies on that having run first.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.remoteinstall.UnsatisfiedDependencyException;
import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.model.SelectedProductsModel;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * License page of the local repository wizards: the features selected, with the features they
 * require added, each with its license; the page is complete once the licenses are accepted.
 */
public class LicenseWizardPage extends BannerPage {

	/**
	 * Traces entry to and exit from setVisible at the logger's entering and exiting level.
	 */
	private static final Logger logger = Logger.getLogger(LicenseWizardPage.class.getName());

	/**
	 * Assigned in createContents; they stay null until the page's controls are built.
	 */
	private Table table;
	private Text text;
	private Button acceptButton;

	public LicenseWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, "install_wiz.gif"); //$NON-NLS-1$
		if (titleImage != null)
			setImageDescriptor(titleImage);
		// Keeps Next and Finish off until the license choice marks the page complete.
		setPageComplete(false);
	}

	/**
	 * Adds the features that the selected features require to the selection.
	 */
	public void addDependency() throws ISAUpdateManagerException, UnsatisfiedDependencyException {
		SelectedProductsModel selected = WizardUpdate.getInstance().getSelectedBaseFeatureModel();
		// The lookup reads the selection from the WizardUpdate singleton and reports no progress,
		// because it is given a NullProgressMonitor; either declared exception propagates to the
		// caller.
		WizardUpdate.getInstance().addDependentFeatures(selected.getSelectedFeatureSet(), null, new NullProgressMonitor());
	}

	public void setVisible(boolean visible) {
		logger.entering("LicenseWizardPage", "setVisible", Boolean.toString(visible)); //$NON-NLS-1$ //$NON-NLS-2$
		if (visible) {
			// Clears any message left from an earlier visit before the page is rebuilt.
			setErrorMessage(null);
			// the requirements are looked up off the UI thread, which keeps painting meanwhile
			AddDependenyTask task = new AddDependenyTask(this, getShell().getDisplay());
			BusyIndicatorWorker worker = new BusyIndicatorWorker(task, getShell().getDisplay(), getShell());
			// The task is given its worker before run; the radio-button listener below uses the
			// same pairing.
			task.setBusyIndicator(worker);
			worker.run();

			// Rebuilt on every showing, so the rows reflect the selection as it stands after the
			// dependency step.
			table.removeAll();
			BaseFeatureModel[] features = WizardUpdate.getInstance().getSelectedBaseFeatureModel().getSelectedProducts();
			for (int i = 0; i < features.length; i++) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(features[i].getLabel() + " (" + features[i].getVersion() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				item.setData(features[i]);
			}
			// With no products, null is passed and the license text is cleared.
			showLicense(features.length == 0 ? null : features[0]);
			// SWT ignores an out-of-range index, so an empty table is left unselected. A
			// programmatic selection fires no event, which is why showLicense is called directly
			// above.
			table.setSelection(0);
		}
		// Called for both true and false, after the table is filled, so the page appears with its
		// content in place.
		super.setVisible(visible);
		logger.exiting("LicenseWizardPage", "setVisible"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void showLicense(BaseFeatureModel feature) {
		String licenseText = feature == null ? null : feature.getLicenseText();
		// Text.setText rejects null, so a missing license is shown as an empty string.
		text.setText(licenseText == null ? "" : licenseText); //$NON-NLS-1$
	}

	protected Control createContents(Composite parent) {
		Composite inner = new Composite(parent, SWT.NONE);
		inner.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three equal columns: the table takes one and the license text spans the other two.
		GridLayout layout = new GridLayout(3, true);
		inner.setLayout(layout);

		table = new Table(inner, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Ignores events with no item, or rows whose data is not a BaseFeatureModel.
				if (e.item != null && e.item.getData() instanceof BaseFeatureModel)
					showLicense((BaseFeatureModel) e.item.getData());
			}
		});

		text = new Text(inner, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		text.setLayoutData(data);
		text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		Composite radioGroup = new Composite(inner, SWT.NONE);
		GridData radioGroupData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// The radio buttons span the full width, below the table and text.
		radioGroupData.horizontalSpan = 3;
		radioGroup.setLayout(new GridLayout());
		radioGroup.setLayoutData(radioGroupData);

		acceptButton = new Button(radioGroup, SWT.RADIO);
		acceptButton.setText(Messages.getString("LicenseWizardPage.15")); //$NON-NLS-1$
		Button declineButton = new Button(radioGroup, SWT.RADIO);
		declineButton.setText(Messages.getString("LicenseWizardPage.16")); //$NON-NLS-1$
		// Shared by both buttons. A radio button fires a selection event both when it is chosen
		// and when it is cleared, so one switch can run the task twice.
		SelectionAdapter completion = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SetPageCompleteTask task = new SetPageCompleteTask(LicenseWizardPage.this, getShell().getDisplay(), acceptButton);
				BusyIndicatorWorker worker = new BusyIndicatorWorker(task, getShell().getDisplay(), getShell());
				task.setBusyIndicator(worker);
				worker.run();
			}
		};
		acceptButton.addSelectionListener(completion);
		declineButton.addSelectionListener(completion);
		// Starts declined, matching the page's initial incomplete state.
		declineButton.setSelection(true);

		Dialog.applyDialogFont(parent);
		return inner;
	}
}
