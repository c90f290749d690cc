package com.ibm.esupport.migration.wizard.wizards;

import com.ibm.esupport.internal.migration.nls.UIStrings;

import java.io.File;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

/**
 * This is the first page of the wizard. It provides a startup screen, and asks
 * the user whether they would like to migrate from version 3 or version 4.
 * 
 */
public class MigrationMainPage extends WizardPage implements IMigrationWizardPage{
	
	/**
	 * Read once at class load; decides between the Windows and non-Windows default paths below.
	 */
	private static String strOS = System.getProperty("os.name");
	private Composite baseComposite = null;
	private Label introLabel = null, migrateLabel = null;
	
	private Button version3radio = null,version4radio = null;
	
	
public MigrationMainPage (IWorkbench iworkbench, IStructuredSelection s) {
		
		super(UIStrings.MigrationMainPage_Main_Pag_);
		
		this.setTitle(UIStrings.MigrationMainPage_Welcome_to_the_Product_Plug_in_and_);
		this.setDescription(UIStrings.MigrationMainPage_0);
	}

	public void createControl(Composite parent) {

		baseComposite = new Composite(parent, SWT.NULL);		
		
		GridLayout layout = new GridLayout();
		
		baseComposite.setLayout(layout);

		GridData gd = new GridData();
	    gd.horizontalAlignment = gd.FILL;
		gd.grabExcessHorizontalSpace = true;

		this.baseComposite.setLayoutData(gd);
		
		gd = new GridData();
		// The width hint limits the wrapping label's preferred width, so the intro text wraps
		// instead of widening the wizard.
		gd.widthHint = 350;
	    gd.horizontalAlignment = gd.FILL;
		gd.grabExcessHorizontalSpace = true;
			
		this.introLabel = new Label(baseComposite,SWT.WRAP);
		this.introLabel.setText(UIStrings.MIGRATION_MAIN_DESC);
		this.introLabel.setLayoutData(gd);

		gd = new GridData();
		gd.verticalIndent = 15;
		
		this.migrateLabel = new Label(baseComposite,SWT.WRAP);
		this.migrateLabel.setText(UIStrings.MIGRATE_FROM);
		this.migrateLabel.setLayoutData(gd);
		
		this.createV3Options();
		this.createV4Options();
		
		
		this.setControl(baseComposite);
	}
	
	public void createV3Options(){
		
		GridData gd = new GridData();
		gd.verticalIndent = 10;
		
		this.version3radio = new Button(baseComposite, SWT.RADIO);
		this.version3radio.setText (UIStrings.SELECT_V3X);
		this.version3radio.setLayoutData(gd);
		this.version3radio.addSelectionListener(new SelectionListener() {
		
		public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		
		public void widgetSelected(SelectionEvent e) {
				toggleVersion(V3);
				
				
			}
		});
		
	}
	
	public void createV4Options(){
		
		GridData gd = new GridData();
		gd.verticalIndent = 5;
		
		this.version4radio = new Button(baseComposite,SWT.RADIO);
		this.version4radio.setText (UIStrings.SELECT_V40);
		this.version4radio.setLayoutData(gd);
		this.version4radio.addSelectionListener(new SelectionListener() {
		
		public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		
		public void widgetSelected(SelectionEvent e) {
				toggleVersion(V4);
			}
		});
		
		
	}
	
	/**
	 * Converts horizontal dialog units to pixels, using the average character
	 * width of the font of the specified control.
	 * 
	 */
	protected int convertHorizontalDLUsToPixels(Control c, int dlus) {
		// The GC holds a native resource, so it is disposed as soon as the font metrics are read.
		GC gc = new GC(c);
		gc.setFont(c.getFont());
		int averageWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();
		// A horizontal dialog unit is a quarter of the average character width. For example, 40
		// DLUs with a 6-pixel average width gives 40 * 6 * 0.25 = 60 pixels.
		return (int) Math.round(((double) dlus) * (averageWidth * 0.25));

	}	

	
	/**
	 * Performs the following when the version radio buttons are selected:
	 * 1. Saves to the wizard the version of ISA the user wishes to import from.
	 * 2. Updates the labels in the subsequent wizard page to reflect the version specification
	 * 
	 */
	public void toggleVersion(int v){
		
		// Any value other than 3 is treated as version 4. The wizard's version and the labels on
		// SelectPluginsPage are updated together so they stay in step.
		if (v == V3){
			PluginMigrationWizard.setMigrationVersion(V3);
			SelectPluginsPage.updateLabels(V3);
		}else{
			PluginMigrationWizard.setMigrationVersion(V4);
			SelectPluginsPage.updateLabels(V4);
		}				
	}
	
	
	
	
	/**
	 * On Windows this returns an empty string when ProgramFiles is unset or neither install
	 * directory exists. Elsewhere the fixed path is returned without checking that it exists.
	 */
	protected static String getDefaultV3Directory()
	{
	  String result = "";
	  //
	  // determine the default install root for ISA
	  //
		if (strOS.toLowerCase().indexOf("windows") != -1) {
		  String strEnvProgFiles = System.getenv("ProgramFiles");

		  if (strEnvProgFiles != null) {
		    File v3xDir  = 
		      new File(strEnvProgFiles+"\\IBM\\IBM Support Assistant");
		    
		    File v4xDir = new File(strEnvProgFiles+"\\IBM\\ISA and ESA\\IBM Support Assistant");
		    
		    //Favor finding v4 over v3
		    if (v4xDir.exists())
		      result = v4xDir.getAbsolutePath();
		    else if (v3xDir.exists()) {
				result = v3xDir.getAbsolutePath();
		    }
		  }
		} 
		else {
			// non-Windows OS uses the fixed default install location
		  result = "/opt/IBM/ISAandESA";
		 }

	  
	  return result;
		
	}

	
	/**
	 * On Windows the result is empty unless the isav4 folder under the home directory exists.
	 * Elsewhere the path is built from user.home without checking it.
	 */
	protected static String getDefaultV4Directory()
	{
	  String result = "";
	  String strHomeDir = System.getProperty("user.home");
	  //
	  // determine the default install root for ISA
	  //
	  if (strOS.toLowerCase().indexOf("windows") != -1) {

	  	  if (strHomeDir != null) {
		    File v4xDir  = 
		      new File(strHomeDir+"\\ibm\\isav4");
		    
		    if (v4xDir.exists())
		    	result = v4xDir.getAbsolutePath();

		  }
		} 
		else {
			// non-Windows OS uses the default location under the home directory
		  result = strHomeDir+"/IBM/isav4";
		 }
	  return result;		
	}
	
	public boolean canFlipToNextPage(){
		// Next is always enabled, even before either version radio is chosen.
		return true;
	}

	public boolean skip() {
		// The first page is never skipped.
		return false;
	}

}
