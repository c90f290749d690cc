/*
 * Shows the list of selected feature strings in a bordered, scrolling table under a wrapped
 * summary label, as a confirmation step. The table and label are static, so the static
 * setup(ArrayList) can refill them from outside once createControl has built them. Until then, and
 * again after dispose clears them, setup does nothing. A non-empty list fills the table and shows
 * the summary text, while an empty one hides the table and shows the no-selection text. The page
 * can finish only while it is the page being shown.
 */
package com.ibm.esupport.migration.wizard.wizards;

import com.ibm.esupport.internal.migration.nls.UIStrings;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;

public class ConfirmSelectedPage extends WizardPage implements Listener, IMigrationWizardPage{
	
	private Composite container;
	/**
	 * Static so the static setup(ArrayList) can reach it; each instance's createControl overwrites
	 * it, and dispose sets it to null.
	 */
	private static Label featuresInfoText = null;
	private final static String NO_FEATURES_FOUND = UIStrings.ConfirmSelectedPage_You_did_not_select_any_product_plug_;
    private final static String FEATURES_SUMMARY = UIStrings.ConfirmSelectedPage_These_are_the_product_plug_ins_and_;
	// table listing the selected features
	private static Table featuresTable = null;

	public ConfirmSelectedPage(IWorkbench workbench,  IStructuredSelection selection) {
		super(UIStrings.ConfirmSelectedPage_Confirm_Selections_Pag_);
		this.setTitle(UIStrings.ConfirmSelectedPage_Summary_of_your_migration_decisions_);
		this.setDescription(UIStrings.ConfirmSelectedPage_0);
	}

	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = gd.FILL;

		this.container.setLayout(layout);
		this.container.setLayoutData(gd);

        gd = new GridData();
        gd.horizontalAlignment = gd.FILL;
        gd.grabExcessHorizontalSpace = true;
		featuresInfoText = new Label( container, SWT.WRAP );
		featuresInfoText.setText(FEATURES_SUMMARY);
		featuresInfoText.setLayoutData(gd);

	    featuresTable = new Table(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	    featuresTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	    //remove grid border and space
	    GridLayout tblLayout = new GridLayout();
	    tblLayout.marginWidth = 0;
	    tblLayout.horizontalSpacing = 0;
	    featuresTable.setLayout(tblLayout);
	    
		this.setControl(container);
		
		
		
	}

	// load selected feature bundles
	public static void setup(ArrayList mFeatureSelection){
		// Both widgets are null before createControl and after dispose, so a call at those times
		// does nothing.
		if (featuresTable == null)
			return;
		
		// Cleared first so that repeated calls replace the rows instead of adding to them.
		featuresTable.removeAll();
		// Example: a list of two strings gives two rows and the summary text, and an empty list
		// hides the table. Each element is cast to String.
		if (mFeatureSelection.size() > 0){
			String currentFeature;
			for (int i=0; i < mFeatureSelection.size(); i++){
				currentFeature = (String)mFeatureSelection.get(i);
				TableItem item = new TableItem (featuresTable, SWT.NONE);
				item.setText (currentFeature);
			}
			featuresTable.setVisible(true);
			featuresInfoText.setText(FEATURES_SUMMARY);
		}
		else{
			featuresTable.setVisible(false);
			featuresInfoText.setText(NO_FEATURES_FOUND);
		}
 
	}

	public void setup() {
		
	}

	public boolean skip() {
		return false;
	}

	public boolean canFinish() {
		return (this.isCurrentPage());
	}

	public void handleEvent(Event event) {
		
	}

	public void dispose(){
	    // Cleared before super.dispose() so that later setup calls stop at the null check.
	    featuresTable = null;
	    featuresInfoText = null;
	    super.dispose();
	}
}
