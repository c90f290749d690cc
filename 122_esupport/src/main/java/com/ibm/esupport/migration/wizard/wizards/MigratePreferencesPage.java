/*
 * Offers to carry proxy host and port settings over from a version 3 install. The settings list is
 * fetched when the page object is created. createControl shows its host and port values above two
 * radio buttons, and the page stays incomplete until one of them is picked. The choice goes into a
 * static flag that canMigrate() exposes and migrate() acts on. skip() keeps the page visible only
 * for a version 3 migration that has v3 proxy settings and no v4 ones, and it clears the flag
 * whenever it skips.
 */
package com.ibm.esupport.migration.wizard.wizards;

import com.ibm.esupport.internal.migration.nls.UIStrings;
import com.ibm.esupport.migration.prefs.ISAPreference;
import com.ibm.esupport.migration.prefs.ISAPreferencesWriter;
import com.ibm.esupport.migration.prefs.MigratePreferences;
import com.ibm.esupport.migration.prefs.MigratePrefsException;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
 * ISA3x. It will only get control if the user is migrating from an  
 * ISA version 3 and if the user has set a proxy in ISA v3 
 *
 **/

public class MigratePreferencesPage extends WizardPage implements IMigrationWizardPage{

	private Label introLabel;
	private Label proxyHost = null;
	private Label port = null;
	Composite comp = null;
	private Button doMigrationRadio = null;
	private Button doNotMigrationRadio = null;
	/**
	 * Static, so the choice outlives the instance and can be read by the static canMigrate();
	 * skip() resets it.
	 */
	private static boolean doMigration = false;
	/**
	 * Field initializer that runs at construction, before createControl or skip; it may be null,
	 * and both of those methods check for that.
	 */
	ArrayList proxyPrefs = MigratePreferences.v3ProxyPrefsExist();	

	public MigratePreferencesPage(IWorkbench iworkbench,
			IStructuredSelection s) {
		super(UIStrings.MIGRATE_NETWORK_SETTINGS);
		setTitle(UIStrings.MIGRATE_NETWORK_SETTINGS);
		setDescription(UIStrings.MIGRATE_V3_NETWORK);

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
		introLabel.setText(UIStrings.MIGRATE_NETWORK_V3_EXPLAINED);
		introLabel.setLayoutData(gd);
		String host = "";
		String portStr = "";
		// Keys are matched by substring: a key containing "Host" sets the host, otherwise a key
		// containing "Port" sets the port. A later match overwrites an earlier one, and with no
		// match the label shows only its prefix and a space.
		if (null != proxyPrefs){
			for (int i=0; i<proxyPrefs.size(); i++){
				ISAPreference pref = (ISAPreference)proxyPrefs.get(i);
				if (pref.getKey().indexOf("Host")!=-1){
					
					host = pref.getValue();
				}
				else if (pref.getKey().indexOf("Port")!=-1){
					portStr = pref.getValue();
				}
			}
		}

		// Bold variant of the system font, using the name and height of its first FontData entry.
		Font systemFont = Display.getDefault ().getSystemFont ();
		FontData firstFontData = systemFont.getFontData()[0];
		String fontName = firstFontData.getName();
		int fontHeight = firstFontData.getHeight();
		FontData fontData = new FontData(fontName, fontHeight, SWT.BOLD);
		
		gd = new GridData();
		gd.verticalIndent = 15;
		Font theBoldFont = new Font(parent.getDisplay(), fontData);	
	       proxyHost = new Label(comp, SWT.BOLD);
	       proxyHost.setText(UIStrings.PROXY_HOST+" "+host);
	       proxyHost.setFont(theBoldFont);
	       disposeFontWith(proxyHost, theBoldFont);
	       proxyHost.setLayoutData(gd);
		   // A second Font for the port label, because each label disposes the font it was given
		   // when the label itself is disposed.
		   theBoldFont = new Font(parent.getDisplay(), fontData);	       
	       port = new Label(comp, SWT.NULL);
	       port.setText(UIStrings.PROXY_PORT+" "+portStr);
	       port.setFont(theBoldFont);
	       disposeFontWith(port, theBoldFont);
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
			    doMigration = true;
				setPageComplete(true);				
			    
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
				doMigration = false;
				setPageComplete(true);
			}
	       }
	       );    
	       // Both radios start unselected, so the page stays incomplete until the user selects
	       // one.
	       setPageComplete(false);
	       
	       setControl(comp);
	}
	
	public void migrate(){
		if (doMigration){
			MigratePreferences mprefs = new MigratePreferences();
			
			try {
				// A MigratePrefsException from this block is printed and swallowed, so the caller
				// gets no failure signal. The secure account step runs only if migrate() returned
				// normally and the writer's static isSecure flag is set.
				mprefs.migrate();
				
				if (ISAPreferencesWriter.isSecure){
				    SecureProxyMigration3.createProxyAccount();
				}
			}
		  catch (MigratePrefsException mpe){	
			 mpe.printStackTrace();
	 		} 
		}		
	}

	/**
	 * Ties the font's lifetime to the label, so the font is disposed when the label is. It is
	 * package-visible and static so the version 4 page can reuse it.
	 */
	static void disposeFontWith(Label label, final Font font) {
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
	}

	public static boolean canMigrate() {
		
		return doMigration;
	}
	public boolean skip() {
	    
	    if (PluginMigrationWizard.getMigrationVersion() == V3){ 
	    	
                // Returns false, so the page is shown, only when v3 settings exist and are
                // non-empty and no v4 proxy settings exist. For example, two v3 entries and no v4
                // settings show the page, while any v4 settings skip it.
                return !(proxyPrefs != null && proxyPrefs.size() > 0 && !MigratePreferences.v4ProxyPrefsExist());	   
            } 
	    else {
                // Cleared so that a choice made earlier does not migrate anything once the page is
                // bypassed.
                doMigration = false;
                return true;
            }      
	}
}
