/*
 * Runs a multi-page JFace wizard that migrates preferences, proxy credentials and selected
 * features from an earlier installation. init stores the workbench and selection, and addPages
 * hands both to every page it builds. getNextPage asks each following page's skip() so pages that
 * do not apply are passed over. On finish, preferences are migrated through the v3 or the v4
 * preferences page, chosen by the static migrationVersion, and the selected features go to the
 * migrate action declared in the update UI action set, which then runs. migrationVersion is shared
 * with the pages through static accessors, and dispose resets it to V3 and resets ISAv4PrefReader.
 */
package com.ibm.esupport.migration.wizard.wizards;

import com.ibm.esupport.internal.migration.nls.UIStrings;
import com.ibm.esupport.migration.prefs.ISAv4PrefReader;
import com.ibm.esupport.update.ui.actions.MigrateAction;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class PluginMigrationWizard extends Wizard implements INewWizard {
	
	protected MigrationMainPage mainPage;
	protected SelectPluginsPage select4Page = null;
	protected ConfirmSelectedPage csPage;
	protected MigratePreferencesPage mpPage;
	protected MigrateV4PreferencesPage mp4Page = null;
	protected SecureProxyMigration securePage = null;
	protected SecureProxyMigration3 securePage3 = null;
	
	protected IStructuredSelection selection;
	protected IWorkbench workbench;
	
	/**
	 * Read once at class load; getDefaultDirectory uses it to choose between Windows and other
	 * paths.
	 */
	private static String strOS = System.getProperty("os.name");
	/**
	 * Static so pages can read and set it without a wizard reference; it keeps its value across
	 * wizard instances until dispose puts it back to V3.
	 */
	private static int migrationVersion = IMigrationWizardPage.V3;


	/**
	 * Constructor
	 */
	public PluginMigrationWizard() {
		super();
		setWindowTitle(UIStrings.PluginMigrationWizard_IBM_Support_Assistant_Migration_Wiz_);
	}
	
	@Override
	public IWizardPage getStartingPage() {		
		// Null until addPages has run.
		return mainPage;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench newWorkbench, IStructuredSelection newSelection) {
	    // Construct and save the values
		this.workbench = newWorkbench;
	    this.selection = newSelection;
	}
	
	@Override
	public void addPages() {
		// Every page is built from the workbench and selection stored by init, so init must run
		// before addPages.
		mainPage = new MigrationMainPage(workbench, selection);
		
		mpPage = new MigratePreferencesPage(workbench, selection);
		mp4Page = new MigrateV4PreferencesPage(workbench, selection);
		
		select4Page = new SelectPluginsPage(workbench, selection);
		
		securePage3 = new SecureProxyMigration3(workbench, selection);
		securePage = new SecureProxyMigration(workbench, selection);
		
		csPage = new ConfirmSelectedPage(workbench, selection);
		
		// The order of these calls is the page order: main, plugin selection, v3 preferences and
		// v3 proxy, v4 preferences and v4 proxy, then confirmation.
		addPage(mainPage);
		addPage(select4Page);
			
		addPage(mpPage);
		addPage(securePage3);
			
		addPage(mp4Page);
		addPage(securePage);
		
		addPage(csPage);
	}
	
	/**
	 * Method used for retrieving the MigratePreferencesPage
	 * @return The Migrate Preferences Page of the wizard
	 */
	public MigratePreferencesPage getMPPage(){
		return mpPage;
	}
	
	/**
	 * Method used for retrieving the ConfirmSelectedPage
	 * @return The Confirm Selection to migrate page of the wizard
	 */
	public ConfirmSelectedPage getCSPage(){
		return csPage;
	}
	
	@Override
	public boolean canFinish() {
		//invoke the can Finish() method of the Confirm page
		if(!csPage.canFinish()) return false;
		// Finishing depends only on the confirm page.
		return true;
	}
	
	@Override
	public boolean performFinish() {
		ArrayList featuresSelected;
		// The list is expected to hold Strings; the copy loop below casts each element.
		featuresSelected = select4Page.getFeaturesSelected();
		
		//migrate preferences
		if (getMigrationVersion() == IMigrationWizardPage.V3){
			mpPage.migrate();
		} else {
			mp4Page.migrate();
		}
		
		
		// Copied into an array because MigrateAction.setFeatures takes String[].
		String[] features = new String[featuresSelected.size()];
		for(int i=0; i<features.length; i++)
		{
			features[i] = (String) featuresSelected.get(i);
		}
	    //Get The action set extension for the UpdateUI
	    IConfigurationElement[] configElements = Platform.getExtensionRegistry().getConfigurationElementsFor(PlatformUI.PLUGIN_ID, "actionSets", "com.ibm.esupport.update.ui.actionSets");

	    // With no features selected no action runs, but preferences have already been migrated and
	    // the wizard still closes.
	    if (configElements != null && configElements.length > 0 && features.length > 0)
	    {	    	
	    	for(int l=0; l<configElements.length; l++)
	    	{
	    	    //For Each action set get the child extensions
	    	    IConfigurationElement[] childConfigElements = configElements[l].getChildren("action");
	    	    
	    	    //For each child extension
	    	    for(int k=0; k<childConfigElements.length; k++)
	    	    {
	    	    	//if the action is the migrationActionID
	    	    	if ("com.ibm.esupport.update.ui.actions.actions.migrateActionID".equals(childConfigElements[k].getAttribute("id")))
	    	    	{
	    	    		try {
	    	    			//Create the Executable MigrateAction extension, pass in the selected features
	    	    			final IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) childConfigElements[k].createExecutableExtension("class");
	    	    			delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	    	    			// Features are passed only to a MigrateAction; any other delegate runs
	    	    			// without them.
	    	    			if(delegate instanceof MigrateAction) {
		    	    			MigrateAction ma = (MigrateAction) delegate;
		    	    			ma.setFeatures(features);
	    	    			}
	
	    	    			// Wraps the delegate in an Action because a delegate's run takes the
	    	    			// IAction that triggered it.
	    	    			Action delegateAction = new Action() {
	    	    				public void run() {
	    	    					delegate.run(this);
	    	    				}
	    	    			};
	    	    			delegateAction.run();
	    	    		} catch (CoreException e) {
	    	    		}
	    	    	}
	    	    }
	    	}    	
	    }
		return true;
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		
		// Casts the following page to IMigrationWizardPage, so every page that can follow another
		// must implement it. A skipped page makes the search continue from that page.
		if(nextPage != null && ((IMigrationWizardPage)nextPage).skip()){
			return getNextPage(nextPage);
		}
		
		
		return super.getNextPage(page);
	}
	
	public static int getMigrationVersion(){
		return migrationVersion;
	}
	
	public static void setMigrationVersion(int version){
		migrationVersion = version;
	}
	
	/**
	 * Gets the default directory of the installation to migrate from
	 * 
	 * @return A string representing the default directory
	 */
	
	protected static String getDefaultDirectory(){
		// V3 on Windows: when ProgramFiles is set, the "ISA and ESA" folder is preferred over the
		// plain one. An empty string means neither exists or the variable is unset.
		if(migrationVersion == IMigrationWizardPage.V3){
		
			
			// Matched as a substring of the lower-cased OS name, so "Windows 10" counts as
			// Windows.
			if (strOS.toLowerCase().indexOf("windows") != -1) { //windows
				String programFilesDir = System.getenv("ProgramFiles");
				if (programFilesDir != null) {
					File isaandesaDir = new File(programFilesDir + "\\IBM\\IBM Support Assistant");
					File esaandISADir = new File(programFilesDir + "\\IBM\\ISA and ESA\\IBM Support Assistant");
					if(esaandISADir.exists()) {
						return esaandISADir.getAbsolutePath();
					} else if (isaandesaDir.exists()) {
						return isaandesaDir.getAbsolutePath();
					}
				}
				return "";
			} else {
				// Returned on other systems without checking that the directory exists.
				return "/opt/IBM/ISAandESA";
			}
		} else {//isav4
			// V4: on Windows only an existing ibm\isav4 folder under the home directory is
			// returned, else an empty string; elsewhere the IBM/isav4 path is returned unchecked.
			String userHome = System.getProperty("user.home");
			if (strOS.toLowerCase().indexOf("windows") != -1) { //windows
				if (userHome != null) {
					File f = new File(userHome + "\\ibm\\isav4");
					if(f.exists()) {
						return f.getAbsolutePath();
						
					} 
				}
				return "";
			} else {
				return userHome + "/IBM/isav4";
			}
		}
	}
	
	@Override
	public void dispose() {
		// Resets the shared static state so the next wizard starts with v3 and fresh v4 preference
		// data.
		migrationVersion = IMigrationWizardPage.V3;
		ISAv4PrefReader.reset();
		super.dispose();
	}
}
