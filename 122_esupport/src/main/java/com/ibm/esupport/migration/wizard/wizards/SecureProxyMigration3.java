/*
 * Wizard page for v3 migration that lets the user opt into a secure proxy and enter its
 * credentials, then stores them as an account. A checkbox enables the username and password
 * fields, which start disabled. Unchecking the box clears and disables the fields and sets
 * ISAPreferencesWriter.isSecure to false. isPageComplete returns true while the box is unchecked
 * and otherwise needs both fields filled. The static createProxyAccount reads this class's static
 * fields and creates or updates the PROXY.ACCOUNT account. skip hides the page when v3 preferences
 * cannot be migrated, and dispose clears isSecure.
 */
package com.ibm.esupport.migration.wizard.wizards;

import com.ibm.esupport.internal.migration.nls.UIStrings;
import com.ibm.esupport.migration.MigrationLogger;
import com.ibm.esupport.migration.prefs.ISAPreferencesWriter;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.logging.Level;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard page that allows a user to set a secure
 * proxy through the wizard
 *
 */
public class SecureProxyMigration3 extends WizardPage implements IMigrationWizardPage {
	private Label introLabel;
	Composite comp = null;
	
	static Label usernameLabel = null;
	static Text usernameText = null;
	
	static Label passwordLabel = null;
	static Text passwordText = null;
	
	boolean usernameSet = false;
	boolean passwordSet = false;
	
	/**
	 * Static like the text fields; the selection listener and isPageComplete both read it.
	 */
	static Button enableBox = null;

	public SecureProxyMigration3(IWorkbench wb, IStructuredSelection sel){
		super(UIStrings.SECURE_MIGRATION);
		setTitle(UIStrings.SECURE_MIGRATION);
		setDescription(UIStrings.PROXY_AUTH_SELECTION);
	}
	
	public void createControl(Composite parent) {
		comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		comp.setLayout(gl);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		comp.setLayoutData(gd);
		
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		introLabel = new Label(comp, SWT.WRAP);
		introLabel.setText(UIStrings.PROXY_AUTH_EXPLAINED3);
		introLabel.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.verticalIndent = 15;
		// Spans both columns and starts unchecked, so the page starts complete with no
		// credentials.
		enableBox = new Button(comp, SWT.CHECK);
		enableBox.setText(UIStrings.ENABLE_SECURE_PROXY);
		enableBox.setLayoutData(gd);
		
		enableBox.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Checking only enables the fields; isSecure stays unchanged until isPageComplete
				// sees both fields filled.
				if(enableBox.getSelection()){
					toggleUsernamePassword(true);
				}else{
					// Clearing stops createProxyAccount, which ignores empty fields, from writing
					// values typed before the box was unchecked.
					usernameText.setText("");
					passwordText.setText("");
					toggleUsernamePassword(false);
					ISAPreferencesWriter.isSecure = false;
				}
				// Recomputed after each toggle; for example, checking the box with empty fields
				// makes the page incomplete.
				setPageComplete(isPageComplete());
			}
		});
		
		gd = new GridData();
		gd.verticalIndent = 5;
		usernameLabel = new Label(comp, SWT.NONE);
		usernameLabel.setText(UIStrings.USERNAME);
		// Labels and fields start disabled to match the unchecked box.
		usernameLabel.setEnabled(false);
		usernameLabel.setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		usernameText = new Text(comp, SWT.BORDER);
		usernameText.setEnabled(false);
		usernameText.setLayoutData(gd);
		usernameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(isPageComplete());
			}
		});

		gd = new GridData();
		passwordLabel = new Label(comp, SWT.NONE);
		passwordLabel.setText(UIStrings.PASSWORD);
		passwordLabel.setEnabled(false);
		passwordLabel.setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		passwordText = new Text(comp, SWT.BORDER);
		passwordText.setEnabled(false);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(gd);
		
		passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(isPageComplete());
			}
		});
		
		
		setControl(comp);

	}
	
	/**
	 * Enables or disables both labels and both fields together so they always match the checkbox.
	 */
	private void toggleUsernamePassword(boolean enabled){
		usernameLabel.setEnabled(enabled);
		usernameText.setEnabled(enabled);
		passwordLabel.setEnabled(enabled);
		passwordText.setEnabled(enabled);
	}
	
	
	/* 
	 * Checks if wizard page is complete (username and password required
	 * when the secure proxy is enabled)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		
		// With the box unchecked no credentials are needed.
		if(!enableBox.getSelection()){
			return true;
		}
		
		String username = usernameText.getText();
		String password = passwordText.getText();
		
		// For example, with the box checked, username "proxyuser" and an empty password give false
		// and leave isSecure unchanged.
		if((username != null && username.length() > 0) && (password != null && password.length() > 0)){
			// This is a side effect of the completeness check. isSecure is only ever set to true
			// here; unchecking the box and dispose set it back to false.
			ISAPreferencesWriter.isSecure = true;
			return true;
		}
		return false;
	}
	
	
	/**
	 * Uses this class's widgets, not those of SecureProxyMigration, which has its own static
	 * fields.
	 */
	public static void createProxyAccount() {
        AccountsManager manager = AccountsManagerFactory.getAccountsManager();
        Account account = manager.getAccountByName("PROXY.ACCOUNT"); //$NON-NLS-1$
        // Failures are logged at WARNING and not rethrown.
        try {
        if (account == null) {
            account = new Account();
            account.setName("PROXY.ACCOUNT"); //$NON-NLS-1$
            account.setType("PROXY.BASIC"); //$NON-NLS-1$
            
            //retrieve password from wizard input
			String proxyPasswordString = passwordText.getText(); 
			// For a new account, empty fields leave the password and username unset.
			if((proxyPasswordString != null) && !proxyPasswordString.equals("")) 
				account.getLoginContext().setPassword(proxyPasswordString); 
			
			//retrieve username from wizard input
			String proxyUsernameString = usernameText.getText(); 
			if((proxyUsernameString != null) && !proxyUsernameString.equals("")) 
				account.setProperty("username", proxyUsernameString); //$NON-NLS-1$ 
			
            account.setProperty("hideinui", "true"); //HACK.  Add an extra property so we hide this account in the UI
            
            // The account is added only after its name, type, credentials and hideinui property
            // are set.
            manager.addAccount(account);
        }
        else {
        	String proxyPasswordString = passwordText.getText(); 
			// For an existing account only non-empty input overwrites stored values.
			if((proxyPasswordString != null) && !proxyPasswordString.equals("")) 
				account.getLoginContext().setPassword(proxyPasswordString); 
			
			//retrieve username from wizard input
			String proxyUsernameString = usernameText.getText(); 
			if((proxyUsernameString != null) && !proxyUsernameString.equals("")) 
				account.setProperty("username", proxyUsernameString); //$NON-NLS-1$ 
			
            // An existing account keeps its other properties; hideinui is set only on creation.
            manager.updateAccount(account);
        }
        }catch (NullPointerException e){
        	//should not get here
        	MigrationLogger.logger.log(Level.WARNING, "The proxy account was not stored.", e); //$NON-NLS-1$
        }catch (AccountsException e){
        	//should not get here
        	MigrationLogger.logger.log(Level.WARNING, "The proxy account was not stored.", e); //$NON-NLS-1$
        }
    }
	
	@Override
	public void dispose(){
		// Clears the static flag so a later wizard does not start with isSecure still true.
		ISAPreferencesWriter.isSecure = false;
		super.dispose();
	}
	
	
	/**
	 * If the v3 preferences cannot be migrated, we should skip
	 * proxy migration page.
	 */
	public boolean skip() {
		// Only MigratePreferencesPage.canMigrate() decides whether this page is shown.
		if(MigratePreferencesPage.canMigrate())
			return false;
		
		return true;	
	}
	
	
}
