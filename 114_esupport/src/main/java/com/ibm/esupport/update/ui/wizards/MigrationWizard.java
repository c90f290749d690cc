/*
 * Runs a three-page wizard: feature selection from the ids given to the constructor, license
 * acceptance, then a summary. Leaving the license page prepares the summary page's providers only
 * once the license is accepted. Finishing is blocked on the first two pages, and cancelling calls
 * clearAllChecked on the shared update model before the base class cancels.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.model.UpdateModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard for migrating update model features
 */
public class MigrationWizard extends Wizard implements INewWizard
{
	protected IWorkbench workbench;
	
	private MigrationWizardPage migrationSelection;
	private LicenseWizardPage license;
	private SummaryWizardPage summaryPage;
  
	private String[] migrates;
	
	/**
	 * Standard Constructor.
	 *  
	 * @param title The title of the wizard
	 * @param features A String[] of feature ids to migrate
	 */
	public MigrationWizard(String title, String[] features)
	{
		super();
        this.setWindowTitle(title);
        // Copies the ids into a new array, so later changes to the caller's array do not reach the
        // selection page.
        this.migrates = new String[features.length];
        for( int i=0 ; i < features.length ; i++)
        	this.migrates[i] = features[i];
	}
    
	public MigrationWizard()
	{
		super();
	}
	
    public void addPages() 
    {
    	// Pages are shown in the order they are added; the selection page receives the copied id
    	// array.
    	this.migrationSelection = new MigrationWizardPage("MigrationPage", migrates);
    	this.license = new LicenseWizardPage("LicenseAcceptancePage");
    	this.summaryPage = new SummaryWizardPage("SummaryPage");
    	
    	this.addPage(this.migrationSelection);
    	this.addPage(this.license);
    	this.addPage(this.summaryPage);
    }
    
    public IWizardPage getNextPage(IWizardPage page)
    {
    	if ( page instanceof UpdatesSelectionWizardPage )
		{
    		// do nothing;
		}
		else if ( page instanceof LicenseWizardPage )
		{
			// Only an accepted license prepares the summary page; either way navigation continues
			// through the base class.
			if ( this.license.isAccepted() )
			{
				this.summaryPage.setProviders();
			}
		}
		
		return(super.getNextPage(page));
    }
    
    public void createPageControls(Composite container) 
    {
        super.createPageControls(container);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
		this.setHelpAvailable(true);
    }
    
    public boolean performFinish()
    {
        return(true);
    }

    public boolean canFinish()
	{
		// Finish stays disabled on the selection and license pages, so the license page must be
		// passed before the wizard can finish.
		if ( this.getContainer().getCurrentPage() == this.migrationSelection )
			return(false);
		else if ( this.getContainer().getCurrentPage() == this.license )
			return(false);
		else
			return(super.canFinish());
	}
  
    public void setHelpAvailable (boolean b) {
    	super.setHelpAvailable(b);
    } // setHelpAvailable
    
    public boolean performCancel() {
		// Clearing happens before delegating, so a cancelled run leaves no checked features behind
		// in the shared model.
		UpdateModel.getInstance().clearAllChecked();
		return super.performCancel();
    } //performCancel
	
}
