/*
 * Wizard page that collects a proxy username and password during v4 migration and stores them as
 * an account. createControl lays out a two-column grid with an intro label, a username field and a
 * masked password field. Each edit recomputes page completeness, which needs both fields
 * non-empty. The static createProxyAccount reads the static text fields, so it works only after
 * createControl has built them. It creates or updates the account named PROXY.ACCOUNT. skip hides
 * the page unless v4 preferences can be migrated and the v4 workspace reports a secure proxy.
 */
package com.ibm.esupport.migration.wizard.wizards;

import com.ibm.esupport.internal.migration.nls.UIStrings;
import com.ibm.esupport.migration.MigrationLogger;
import com.ibm.esupport.migration.prefs.ISAv4PrefReader;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard page that allows a user to set a secure
 * proxy through the wizard
 *
 */
public class SecureProxyMigration extends WizardPage implements IMigrationWizardPage {
	private Label introLabel;
	Composite comp = null;
	
	/**
	 * Static so the static createProxyAccount can reach the widgets; the most recent createControl
	 * call sets them.
	 */
	static Label usernameLabel = null;
	static Text usernameText = null;
	
	static Label passwordLabel = null;
	static Text passwordText = null;
	
	boolean usernameSet = false;
	boolean passwordSet = false;

	public SecureProxyMigration(IWorkbench wb, IStructuredSelection sel){
		// The page name and the title both use the SECURE_MIGRATION string.
		super(UIStrings.SECURE_MIGRATION);
		setTitle(UIStrings.SECURE_MIGRATION);
		setDescription(UIStrings.PROXY_AUTH_REQUIRED);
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
		// Spans both grid columns so the wrapped explanation sits above the label/field pairs.
		introLabel = new Label(comp, SWT.WRAP);
		introLabel.setText(UIStrings.PROXY_AUTH_EXPLAINED);
		introLabel.setLayoutData(gd);

		gd = new GridData();
		// Vertical indent separates the first field row from the intro text.
		gd.verticalIndent = 15;
		usernameLabel = new Label(comp, SWT.NONE);
		usernameLabel.setText(UIStrings.USERNAME);
		usernameLabel.setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		usernameText = new Text(comp, SWT.BORDER);
		usernameText.setLayoutData(gd);
		usernameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Runs on every edit so the wizard buttons follow the current input.
				setPageComplete(isPageComplete());
			}
		});

		gd = new GridData();
		passwordLabel = new Label(comp, SWT.NONE);
		passwordLabel.setText(UIStrings.PASSWORD);
		passwordLabel.setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		passwordText = new Text(comp, SWT.BORDER);
		// Masks the typed password with asterisks.
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(gd);
		
		passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(isPageComplete());
			}
		});
		
		
		setControl(comp);

	}
	
	/* 
	 * Checks if wizard page is complete (username and password required)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		
		String username = usernameText.getText();
		String password = passwordText.getText();
		
		// Both values must be non-empty; for example username "proxyuser" with an empty password
		// gives false.
		if((username != null && username.length() > 0) && (password != null && password.length() > 0)){
			return true;
		}
		return false;
	}
	
	
	public static void createProxyAccount() {
        AccountsManager manager = AccountsManagerFactory.getAccountsManager();
        // The account is found by a fixed name; null means none has been stored yet.
        Account account = manager.getAccountByName("PROXY.ACCOUNT"); //$NON-NLS-1$
        // A NullPointerException or AccountsException is logged at WARNING and not rethrown, so
        // the caller cannot tell that nothing was stored.
        try {
        if (account == null) {
            account = new Account();
            account.setName("PROXY.ACCOUNT"); //$NON-NLS-1$
            account.setType("PROXY.BASIC"); //$NON-NLS-1$
            
            //retrieve password from wizard input
			String proxyPasswordString = passwordText.getText(); 
			// An empty field leaves the password unset on a new account.
			if((proxyPasswordString != null) && !proxyPasswordString.equals("")) 
				account.getLoginContext().setPassword(proxyPasswordString); 
			
			//retrieve username from wizard input
			String proxyUsernameString = usernameText.getText(); 
			if((proxyUsernameString != null) && !proxyUsernameString.equals("")) 
				account.setProperty("username", proxyUsernameString); //$NON-NLS-1$ 
			
            account.setProperty("hideinui", "true"); //HACK.  Add an extra property so we hide this account in the UI
            
            // The new account is added only after its name, type, credentials and hideinui
            // property are set.
            manager.addAccount(account);
        }
        else {
        	String proxyPasswordString = passwordText.getText(); 
			// For an existing account an empty field keeps its stored password; only non-empty
			// input overwrites.
			if((proxyPasswordString != null) && !proxyPasswordString.equals("")) 
				account.getLoginContext().setPassword(proxyPasswordString); 
			
			//retrieve username from wizard input
			String proxyUsernameString = usernameText.getText(); 
			if((proxyUsernameString != null) && !proxyUsernameString.equals("")) 
				account.setProperty("username", proxyUsernameString); //$NON-NLS-1$ 
			
            // An existing account keeps its current properties; hideinui is only set when the
            // account is created.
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
	
	/**
	 * If proxy is not used or is not secure, we should skip
	 * proxy migration page.
	 */
	public boolean skip() {	
		//check if proxy is used.
		if (MigrateV4PreferencesPage.canMigrate() && ISAv4PrefReader.secureProxy(SelectPluginsPage.getWorkspaceDir()))
			return false;

		// The page is shown only when both checks above pass.
		return true;
	}
	
	
}
