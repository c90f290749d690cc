/*
 * Serves the credential store interface from the accounts store, passing storage work to the
 * AccountStoreHelper singleton. Store changes are broadcast to registered listeners as
 * CredentialStoreEvent codes: 1 created, 2 unlocked, 3 deleted, 4 ready. init must run first,
 * because it subscribes to platform login events and loads listeners through
 * CredentialStoreListenerDescMgr. The isAccountStoreAvailable flag, set and cleared by those login
 * and logout events, feeds isCredentialStoreAvailable. The ready event is sent from a delayed
 * background job, and platform login and plain password read and write pass through as well.
 */
package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.accountstore.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreEvent;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreListener;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.servicehub.IInitializable;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.rcp.security.auth.SecurePlatform;
import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Manager for all access to the Accounts API username/password credential
 * store.
 * 
 */
@SuppressWarnings("unchecked")
public class AccountStoreMgr implements ICredentialStoreMgr, IInitializable {
    public static final String ACCOUNTSTORE_QUALIFIER = "com.ibm.collaboration.realtime.accountstore";
    public static final String PLATFORM_LOGIN_DELAY = "platformLoginDelay";
    
	private static final Logger logger = Logger
			.getLogger(AccountStoreMgr.class.getPackage().getName());
	/**
	 * A Vector, so single add and remove calls are synchronized. Notification iterates over a
	 * clone, so listeners may add or remove listeners while being notified.
	 */
	private Vector<ICredentialStoreListener> credStoreListeners = new Vector<ICredentialStoreListener>();
	/**
	 * Set to true on platform login and back to false on logout by PlatformLoginListener, which
	 * can run on a thread other than callers of isCredentialStoreAvailable.
	 */
	private boolean isAccountStoreAvailable = false;
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.servicehub.IInitializable#init(java.lang
	 * .String)
	 */
	public void init() {
		// The login listener is registered before any extension listeners are added, so a login
		// during init is not missed by this manager.
		SecurePlatform.getLoginContext().addListener(
				new PlatformLoginListener());
		//Initialize the credential store listeners
		CredentialStoreListenerDescMgr.getInstance().initializeCredentialStoreListeners(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #deleteCredStore()
	 */
	public boolean deleteCredStore() throws IOException {
		// Listeners hear event 3 only when the helper reports it really deleted the store; a false
		// result is returned silently.
		boolean performed = AccountStoreHelper.getInstance().deleteCredStore();
		if (performed) {
			// 3 = credential store deleted
			notifyCredentialStoreListeners(new CredentialStoreEvent(this, 3));
		}
		return performed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #credentialStoreExists()
	 */
	public boolean credentialStoreExists() {
		return AccountStoreHelper.getInstance().credentialStoreExists();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #changeCredentialStorePassword(java.lang.String)
	 */
	public void changeCredentialStorePassword(String oldPassword)
			throws CredentialStoreException {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #createCredentialStore(java.lang.String)
	 */
	public void createCredentialStore(String password)
			throws CredentialStoreException {
		// The password argument is not passed on. Listeners get event 1 only when no store exists,
		// and an existing store makes the call throw instead.
		if (!credentialStoreExists()) {
			// 1 = credential store created
			notifyCredentialStoreListeners(new CredentialStoreEvent(this, 1));
			logger.log(Level.INFO, "Successfully created credential store."); //$NON-NLS-1$
		} else {
			throw new CredentialStoreException(
					"Failed to create credential store because it already exists."); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #unlockCredentialStore(java.lang.String)
	 */
	public void unlockCredentialStore(String password)
			throws CredentialStoreException {

		AccountStoreHelper helper = AccountStoreHelper.getInstance();

		if (helper.credentialStoreExists()) {
			// 2 = credential store unlocked
			notifyCredentialStoreListeners(new CredentialStoreEvent(this, 2));
			// Listeners receive event 2 before dead accounts are filtered, so they may see
			// accounts that filterDeadAccounts then drops.
			helper.filterDeadAccounts();
			logger.log(Level.INFO, "Successfully unlocked credential store."); //$NON-NLS-1$
		} else {
			throw new CredentialStoreException(
					"Failed to unlock credential store because it does not exist."); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #getCommunityCredential(java.lang.String)
	 */
	public ICommunityCredential getCommunityCredential(String alias)
			throws CredentialStoreException {
		// A null alias returns null without asking the helper.
		if( alias != null )
			return AccountStoreHelper.getInstance().getCommunityCredentialById( alias );
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #createCommunityCredential(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public ICommunityCredential createCommunityCredential(CommunityConfig alias,
			String userid, String password) throws CredentialStoreException {
		// The String and char[] overloads of create and update differ only in the password type
		// passed to the helper. Each logs the config's id at INFO after the helper call returns.
		ICommunityCredential cred = AccountStoreHelper.getInstance().createCommunityCredential(alias, userid, password);
		if( logger.isLoggable( Level.INFO )) {
			logger.log( Level.INFO, "Created community credential with alias ["+alias.getId()+"]");
		}
		return cred;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #createCommunityCredential(java.lang.String, java.lang.String, char[])
	 */
	public ICommunityCredential createCommunityCredential(CommunityConfig alias,
			String userid, char[] password) throws CredentialStoreException {
		ICommunityCredential cred = AccountStoreHelper.getInstance().createCommunityCredential(alias, userid, password);
		if( logger.isLoggable( Level.INFO )) {
			logger.log( Level.INFO, "Created community credential with alias ["+alias.getId()+"]");
		}
		return cred;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #updateCommunityCredential(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public ICommunityCredential updateCommunityCredential(CommunityConfig alias,
			String userid, String password) throws CredentialStoreException {
		ICommunityCredential cred = AccountStoreHelper.getInstance().updateCommunityCredential(alias, userid, password);
		if( logger.isLoggable( Level.INFO )) {
			logger.log( Level.INFO, "Updated community credential with alias ["+alias.getId()+"]");
		}
		return cred;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #updateCommunityCredential(java.lang.String, java.lang.String, char[])
	 */
	public ICommunityCredential updateCommunityCredential(CommunityConfig alias,
			String userid, char[] password) throws CredentialStoreException {
		ICommunityCredential cred = AccountStoreHelper.getInstance().updateCommunityCredential(alias, userid, password);
		if( logger.isLoggable( Level.INFO )) {
			logger.log( Level.INFO, "Updated community credential with alias ["+alias.getId()+"]");
		}
		return cred;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #deleteCommunityCredential(java.lang.String)
	 */
	public void deleteCommunityCredential(String alias)
			throws CredentialStoreException {
		try {
			// Any exception from the helper, checked or not, is wrapped in
			// CredentialStoreException, so callers only need to handle that one type.
			AccountStoreHelper.getInstance().deleteCommunityCredential(alias);
			if( logger.isLoggable( Level.INFO )) {
				logger.log( Level.INFO, "Deleted community credential with alias ["+alias+"]");
			}
		} catch( Exception e ) {
			throw new CredentialStoreException( e );
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #isCredentialStoreAvailable()
	 */
	public boolean isCredentialStoreAvailable() {
		// available once the platform login happened or the user is logged in
		if( ! isAccountStoreAvailable && ! SecurePlatform.isLoggedIn() ){
			// Example: before the login event arrives, a true SecurePlatform.isLoggedIn still
			// makes this return true. It returns false only when both checks fail.
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #addCredentialStoreListener
	 * (com.ibm.collaboration.realtime.im.community.credentialstore
	 * .ICredentialStoreListener)
	 */

	public void addCredentialStoreListener(ICredentialStoreListener listener) {
		// Null listeners and listeners already present by equals are ignored, so each listener is
		// notified at most once per event.
		if (listener != null) {
			if (!credStoreListeners.contains(listener)) {
				credStoreListeners.add(listener);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr
	 * #
	 * removeCredentialStoreListener(com.ibm.collaboration.realtime.im.community
	 * .credentialstore.ICredentialStoreListener)
	 */
	public void removeCredentialStoreListener(
			ICredentialStoreListener listener) {
		credStoreListeners.remove(listener);
	}

	/**
	 * A throwing listener, even with an Error, is logged and skipped so the rest still get the
	 * event. The log message is built only when INFO is enabled.
	 */
	private void notifyCredentialStoreListeners(CredentialStoreEvent event) {
		for (ICredentialStoreListener l : (Vector<ICredentialStoreListener>) credStoreListeners
				.clone()) {
			try {
				l.handleCredentialStoreEvent(event);
			} catch (Throwable e) {
				if (logger.isLoggable(Level.INFO)) {
					String msg = NLS.bind(LogMessages.info_exNotifyingListener,
							l.getClass().getName(), event.getClass().getName());
					logger.log(Level.INFO, msg, e);
				}
			}
		}
	}

	private class PlatformLoginListener implements ILoginContextEventListener {

		public void handleLogin(LoginContextEvent event) {
			// Only login type 1 marks the store available and schedules the ready event; other
			// types are ignored.
			if (1 == event.type) {
				isAccountStoreAvailable = true;
				
				Job processCredStoreEvent = new Job("PlatformLoginEventJob") {
					protected IStatus run(IProgressMonitor monitor) {
						// 4 = accounts store ready
						CredentialStoreEvent evt = new CredentialStoreEvent(this, 4);
						notifyCredentialStoreListeners(evt);
						return Status.OK_STATUS;
					}
				};
				// As a system job it is kept out of the normal progress display.
				processCredStoreEvent.setSystem(true);
				// The delay comes from the postPlatformLoginDelay preference, 1000 ms unless
				// configured, so listeners hear event 4 after that delay and off the login thread.
				processCredStoreEvent.schedule(AccountStorePlugin.getDefault().getPostPlatformLoginDelay());
			}
		}

		public void handleLogout(LoginContextEvent event) {
			if (1 == event.type) {
				// Only logout type 1 clears the flag, after which availability depends on
				// SecurePlatform.isLoggedIn alone.
				isAccountStoreAvailable = false;
			}
		}
	}
	
	//Platform credential store follows
	
    /**
     * Do the login. This method executes the login with the current platform
     * login context.
     */
    public void doPlatformLogin() {
        executePlatformLogin();

    }

    /**
     * Any Throwable from the login is logged as a warning and swallowed, so callers cannot tell
     * success from failure. The end timestamp is recorded only when login returns normally.
     */
    private void executePlatformLogin() {

        // do the login.
        try {
            // track the start of the platform login.
            if (PerformanceMgr.trackPerformanceEvents()) {
                PerformanceMgr.trackPerformanceEvent("platform.login.begin", System.currentTimeMillis());
            }

            // do the login on the platform login context.
            SecurePlatform.getLoginContext().login();

            // track the end of the platform login.
            if (PerformanceMgr.trackPerformanceEvents()) {
                PerformanceMgr.trackPerformanceEvent("plaform.login.end", System.currentTimeMillis());
            }
            logger.fine(LogMessages.platformLoginSuccess);
        }
        catch (Throwable t) {
            // login failed; stored passwords will not be available.
            logger.log(Level.WARNING, "Platform security not available. Stored passwords will not be available.", t); //$NON-NLS-1$
        }
    }
    
    
    
    public void writePassword( String key, String value ){
    	AccountStoreHelper.getInstance().writePassword( key, value );
    }
    
    public String retrievePassword( String key ){
    	// Keys that name a locally known community yield null. Only other keys are read from the
    	// store.
    	if( CommunityUtil.getCommunity( key ) != null ){
    		return null;
    	}
    	return AccountStoreHelper.getInstance().readPassword( key );
    }


    public void deletePassword( String commId ) {
    	AccountStoreHelper.getInstance().deletePassword( commId );
    }
}
