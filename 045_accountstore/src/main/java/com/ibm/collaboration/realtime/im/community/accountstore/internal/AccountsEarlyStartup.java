package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountChangeListener;
import com.ibm.rcp.accounts.AccountEvent;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.List;
import java.util.logging.Logger;

public class AccountsEarlyStartup {
	private static final Logger logger = Logger.getLogger(AccountsEarlyStartup.class.getPackage().getName());
	private static AccountsEarlyStartup accountEarlyStartup = new AccountsEarlyStartup();
	private boolean checkedManagedAccounts;
	
	private AccountsEarlyStartup() {
	}
	
	public static AccountsEarlyStartup getInstance(){
		return accountEarlyStartup;
	}
	
	/**
	 * Checks to see if there are managed accounts that are configured to login
	 * at application startup. If there are managed accounts with the login at
	 * startup property set, this method will return true.
	 * @return true if the platform api's can be used, false otherwise
	 */
	public synchronized boolean checkManagedAccounts(){
		boolean result = false;
		// If ServiceHub is already initialized, then it's safe to 
		// access the Platform API's. If ServiceHub isn't initialized
		// scan all of the managed accounts for one that is
		// marked login at startup. Return true to indicate that we
		// need to bring up the platform API's
		if(!checkedManagedAccounts && PlatformUtil.useManagedAccounts()) {
			if(!ServiceHub.isInitialized()){
				logger.fine("Checking for managed accounts with login early startup parameter");
				
				// ServiceHub isn't initialized, we are safe to access the Accounts API
				final AccountsManager accountsMgr = AccountsManagerFactory.getAccountsManager();
				// Check the managed accounts and see if we have one that is set to login at startup
				if(!checkManagedAccounts(accountsMgr)){
					// No managed accounts with login at startup were found, register listener in order
					// to see if one is added later
					accountsMgr.addAccountChangeListener(new AccountChangeListener(){
						
						public void accountChanged(AccountEvent event) {
							Account account = event.getAccount();
							if(ServiceHub.isInitialized() || checkManagedAccount(account)){
								// Found the account we were looking for, or ServiceHub is already initialized, no reason to continue listening
								accountsMgr.removeAccountChangeListener(this);
							}
						}
						
					}, null);
				}
				else {
				    // True only when the startup scan itself found a qualifying account.
				    result = true;
				}
			}
			else {
				// Initialize access to the password store
				AccountStoreHelper.getInstance();
			}
			
			checkedManagedAccounts = true;
		}
		
		return result;
	}
	
	private boolean checkManagedAccounts(final AccountsManager accountsMgr) {
		boolean result = false;
		// Check the managed accounts and see if we have one that is set to login at startup
		for(Account account : (List<Account>) accountsMgr.getAllAccounts()){
			if(checkManagedAccount(account)){
				result = true;
				break;				
			}
		}
		
		return result;
	}

	/**
	 * Qualifies only if "isservermanaged" is exactly "true" and "loginAtStartup" is exactly "1".
	 * It also initializes ServiceHub and the password store when the hub is not up yet.
	 */
	private boolean checkManagedAccount(final Account account) {
		boolean result = false;
		// A managed account configured to login at startup brings up the ServiceHub
		String managed = account.getProperty("isservermanaged");
		if(managed != null && managed.equals("true")) {
			String loginStart = account.getProperty("loginAtStartup"); //$NON-NLS-1$
			if(loginStart != null && loginStart.equals("1")){ //$NON-NLS-1$
				result = true;
				if(!ServiceHub.isInitialized()) {
					logger.fine("Found managed accounts with login early startup parameter");
					ServiceHub.init();
					
					// Initialize access to the password store
					AccountStoreHelper.getInstance();
				}
			}
		}
		
		return result;
	}
}
