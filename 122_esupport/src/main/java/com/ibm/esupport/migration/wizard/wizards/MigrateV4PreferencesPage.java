/*
 * Offers to carry proxy host and port settings over from a version 4 workspace. createControl
 * builds empty bold host and port labels and two radio buttons. skip() is what reads the
 * workspace's old proxy values into those labels, so it must run after createControl. Picking a
 * radio marks the page complete and sets a static flag that canMigrate() and migrate() read.
 * migrate() converts the workspace preferences with ISAv4PrefReader, then creates a proxy account
 * when the workspace reports a secure proxy.
 */
package com.ibm.esupport.migration.wizard.wizards;

import com.ibm.esupport.internal.migration.nls.UIStrings;
import com.ibm.esupport.migration.prefs.ISAv4PrefReader;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

/**
 * 
 * This page will offer to migrate the http proxy preferences from 
 * ISA4x. It will only get control if the user is migrating from an  
 * ISA version 4 and if the user has set a proxy in ISA v4 
 *
 **/

public class MigrateV4PreferencesPage extends WizardPage implements IMigrationWizardPage{

	private Label introLabel;
	Label proxyHost = null;
	Label port = null;
	Composite comp = null;
	private Button doMigrationRadio = null;
	private Button doNotMigrationRadio = null;
	/**
	 * Static and separate from the version 3 page's flag; skip() clears it whenever the page is
	 * bypassed.
	 */
	private static boolean doMigration = false;

	public MigrateV4PreferencesPage(IWorkbench iworkbench,
			IStructuredSelection s) {
		super(UIStrings.MIGRATE_NETWORK_SETTINGS);
		setTitle(UIStrings.MIGRATE_NETWORK_SETTINGS);
		setDescription(UIStrings.MIGRATE_V4_NETWORK);

	}	

	public void createControl(Composite parent) {
		
		comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = gd.FILL;
		comp.setLayoutData(gd);

    gd = new GridData();
    gd.horizontalAlignment = gd.FILL;
    gd.grabExcessHorizontalSpace = true;
		
		introLabel = new Label(comp, SWT.WRAP);
		introLabel.setText(UIStrings.MIGRATE_NETWORK_V4_EXPLAINED);
		introLabel.setLayoutData(gd);

		Font systemFont = Display.getDefault ().getSystemFont ();
		FontData firstFontData = systemFont.getFontData()[0];
		String fontName = firstFontData.getName();
		int fontHeight = firstFontData.getHeight();
		FontData fontData = new FontData(fontName, fontHeight, SWT.BOLD);
		
		gd = new GridData();
		gd.verticalIndent = 15;
		Font theBoldFont = new Font(parent.getDisplay(), fontData);	
	       // Created without text; skip() fills in the host and port once it knows the page will
	       // be shown.
	       proxyHost = new Label(comp, SWT.BOLD); 
	       proxyHost.setFont(theBoldFont);
	       MigratePreferencesPage.disposeFontWith(proxyHost, theBoldFont);
	       proxyHost.setLayoutData(gd);
		   theBoldFont = new Font(parent.getDisplay(), fontData);	       
	       port = new Label(comp, SWT.NULL);
	       port.setFont(theBoldFont);
	       MigratePreferencesPage.disposeFontWith(port, theBoldFont);
	       gd = new GridData();
	       gd.verticalIndent = 15;

	       doMigrationRadio = new Button(comp, SWT.RADIO); 
	       doMigrationRadio.setText(UIStrings.DO_NETWORK_MIGRATION);
	       doMigrationRadio.setSelection(false);
	       doMigrationRadio.setLayoutData(gd);	
	       doMigrationRadio.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {			
			}

			public void widgetSelected(SelectionEvent e) {
				// Either radio completes the page, so any explicit choice lets the wizard move on.
				setPageComplete(true);
				doMigration = true;
			}
	       }
	       );
	       
	       doNotMigrationRadio = new Button(comp, SWT.RADIO);
	       doNotMigrationRadio.setText(UIStrings.DO_NOT_DO_NETWORK_MIGRATION);
	       doNotMigrationRadio.setSelection(false);
	       doNotMigrationRadio.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {			
			}

			public void widgetSelected(SelectionEvent e) {
				setPageComplete(true);
				doMigration = false;
			}
	       }
	       );    
	       // The page is incomplete until a radio is selected, since both start unselected.
	       setPageComplete(false);
	       setControl(comp);
	}
	
	public void migrate() {
		if (doMigration){
		    // The workspace directory comes from SelectPluginsPage on each call, and the secure
		    // check runs after the conversion.
		    ISAv4PrefReader.migrateV4toV41(SelectPluginsPage.getWorkspaceDir());
		    if (ISAv4PrefReader.secureProxy(SelectPluginsPage.getWorkspaceDir())){
		        SecureProxyMigration.createProxyAccount();
		    }
		}		
	}

	public static boolean canMigrate() {
		return doMigration;
	}

	public boolean skip() {
	    // The page is shown only for a version 4 migration with no v4.x proxy settings and an old
	    // proxy set in the workspace. Example: version 4, no v4.x settings and an old proxy
	    // present give labels with host and port and a false return.
	    if (PluginMigrationWizard.getMigrationVersion() == V4 
	            && !ISAv4PrefReader.v4xProxyPrefsExist()){
	        if (ISAv4PrefReader.oldProxySet(SelectPluginsPage.getWorkspaceDir())){
	            String proxyHostStr = ISAv4PrefReader.getProxyHost(SelectPluginsPage.getWorkspaceDir());
	            String proxyPortStr = ISAv4PrefReader.getProxyPort(SelectPluginsPage.getWorkspaceDir());
			    proxyHost.setText(UIStrings.PROXY_HOST+" "+proxyHostStr);
			    port.setText(UIStrings.PROXY_PORT+" "+proxyPortStr);
			    // Re-lays out the composite because the labels were sized while they were empty.
			    comp.layout();
	            return false;
	        }
	        else{
	            // Cleared so that canMigrate() reports false and migrate() does nothing for a
	            // bypassed page.
	            doMigration = false;
	            return true;
	        }
	        	    
	    }
	    else {
	        doMigration = false;
	        return true;
	    }      
	}
}
