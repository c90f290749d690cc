/*
 * Shows a license page that lists each selected feature that is not yet installed in a table, with
 * the chosen feature's license text beside it. setVisible rebuilds the table from UpdateModel each
 * time the page is shown and preloads the first row's text. handleLicense swaps the text when
 * another row is picked. Two radio buttons keep the page's completion and the isAccepted flag in
 * step, and the wizards read isAccepted to decide whether to prepare their summary page. The page
 * starts incomplete with Decline selected, so it cannot be passed until Accept is chosen.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.update.ui.nls.UIStrings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class LicenseWizardPage extends WizardPage {

	private Text text;
	private Table table;
	Button acceptButton;
	private Button declineButton;
	/**
	 * Mirrors the Accept radio; false until Accept is picked, and set back to false when Decline
	 * is picked.
	 */
	private boolean isAccepted;
	
	
	public LicenseWizardPage(String pageName, String title,
			ImageDescriptor image) {
		super(pageName, title, image);
		isAccepted = false;
		setPageComplete(false);
		setTitle(UIStrings.ProductInstallWizard_LicenseAcceptance_title);
		setDescription(UIStrings.ProductInstallWizard_LicenseAcceptance_description);
	}
	
	/**
	 * The pageName argument is not used; every page built this way is named "License".
	 */
	public LicenseWizardPage(String pageName) {
		super("License");
		isAccepted=false;
		setTitle(UIStrings.ProductInstallWizard_LicenseAcceptance_title);
		setDescription(UIStrings.ProductInstallWizard_LicenseAcceptance_description);
		setPageComplete(false);		
	}
	
	/**
	 * creates the license accept/decline page
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		// Three equal columns: the table takes one, the text area spans two, and the button row
		// spans all three.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = true;

		table = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// Picking a row replaces the license text shown on the right.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleLicense(e);
			}
		});
		
		data = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(data);

		text = new Text(composite, SWT.WRAP |SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		text.setLayoutData(data);
		// Gives the read-only text the same background as a list.
		text.setBackground(text.getDisplay().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));

		Composite acceptComposite = new Composite(composite, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 3;
		acceptComposite.setLayout(new GridLayout());
		acceptComposite.setLayoutData(data);
		acceptButton = new Button(acceptComposite, SWT.RADIO);
		acceptButton.setText(UIStrings.InstallWizard_LicensePage_accept2);
		// Both radio listeners read only the Accept button, so whichever one fires, completion and
		// the flag follow whether Accept is now selected.
		acceptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(acceptButton.getSelection());
				setAccepted(acceptButton.getSelection());
			}
		});
		acceptButton.setSelection(false);
		declineButton = new Button(acceptComposite, SWT.RADIO);
		declineButton.setText(UIStrings.InstallWizard_LicensePage_decline2);
		declineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(acceptButton.getSelection());
				setAccepted(acceptButton.getSelection());
			}
		});
		// Decline starts selected, in step with the constructors' setPageComplete(false).
		declineButton.setSelection(true);

		setControl(composite);
		Dialog.applyDialogFont(parent);
	}

	/**
	 * Ignores events with no item or no data. For a feature it shows its license text plus the
	 * text from getLicenseOfShared, or the not-found message when the text is null or blank (for
	 * example "   " trims to ""). A String row is shown as it is.
	 */
	void handleLicense(SelectionEvent e) {
		if (e.item == null) return;
		Object data = e.item.getData();
		if (data == null) return;
		if (data instanceof BaseFeatureModel) {
			BaseFeatureModel feature = (BaseFeatureModel)data;
			String s = feature.getLicenseText();
			if (s == null || s.trim().equals(""))
				text.setText(UIStrings.InstallWizard_Unable_To_Find_License);
			else {
				String reqLicenses = ISAUpdateManager.getInstance().getLicenseOfShared(feature);
				text.setText(s + reqLicenses);
			}
		}
		else  if (data instanceof String) {
			text.setText((String)data);
		}
	}
	
	/**
	 * Runs on every show and hide. Labels are reset and the table emptied each time, so the rows
	 * reflect the model's selection at the moment the page appears.
	 */
	public void setVisible(boolean visible) {
		acceptButton.setText(UIStrings.InstallWizard_LicensePage_accept2);
		declineButton.setText(UIStrings.InstallWizard_LicensePage_decline2);
		if (table != null) {
			table.setItemCount(0);
			table.clearAll();
		}
		if (visible) {
			BaseFeatureModel[] features = UpdateModel.getInstance().getSelectedFeaturesAndUpgradesDependents();
			for (int i = 0; i < features.length; i++) {
				BaseFeatureModel feature = features[i];
				// Installed features are skipped, so the table lists only features still to be
				// added.
				if (feature.isInstalled())
					continue;
				// Rows are created only past the installed check, so getItemCount() is 1 exactly
				// once. With features 0 and 1 installed, feature 2 gets row 0 and its text is
				// preloaded.
				TableItem tiFeature = new TableItem(table, SWT.NONE);
				tiFeature.setText(feature.getLabel() + " " + feature.getVersion());
				tiFeature.setData(feature);
				// Preloads text for the feature that gets the first row.
				if (table.getItemCount() == 1) {
					String s = feature.getLicenseText();
					if (s == null || s.trim().equals(""))
						text.setText(UIStrings.InstallWizard_Unable_To_Find_License);
					else {
						String reqLicenses = ISAUpdateManager.getInstance().getLicenseOfShared(feature);
						text.setText(s + reqLicenses);
					}
				}
			}
			// Selecting row 0 in code sends no SWT selection event, so the text preloaded above is
			// what matches this selection.
			table.setSelection(0);
		}
		super.setVisible(visible);
	}
	
	/**
	 * The wizards' getNextPage reads this when leaving this page.
	 */
	public boolean isAccepted() {
		return isAccepted;
	}

	void setAccepted(boolean isAccepted) {
		this.isAccepted = isAccepted;
	}

}
