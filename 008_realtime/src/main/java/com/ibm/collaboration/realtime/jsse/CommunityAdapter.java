package com.ibm.collaboration.realtime.jsse;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.osgi.util.NLS;

/**
 * An implementation of an IM community adapter that uses the JSSE as the 
 * security provider.
 */
public class CommunityAdapter implements CommunityListener 
{
	private final static Logger logger = Logger.getLogger(CommunityAdapter.class.getPackage().getName());
	private static final String PREF_ALLOW_PEER_CERTS = "allowPeerCerts";
	private static final String PREF_KEYSTORE_PASSWORD = "keyStorePassword";
	private static final String PREF_PROVIDER = "securityProvider";
	private static final String PREF_KEYMGRALGORITHM = "keyManagerAlgorithm";
	private static final String PREF_TRUSTMGRALGORITHM = "trustManagerAlgorithm";
	private static final String PREF_ENABLEFIPS = "enableFIPS";
	private static final String KEYSTORE_NAME = "stkeystore.p12";
	private static final String KEYSTORE_PASSWORD = "sametime";

	public CommunityAdapter() {}

	public void handleCommunityLifecycleEvent(final CommunityLifecycleEvent evt) 
	{
	
	}

	public void handleCommunityLoginEvent(final CommunityLoginEvent evt) 
	{
		switch(evt.getType())
		{
		// Only type 4 is acted on; every other login event type is ignored.
		case CommunityLoginEvent.TYPE_LOGIN_STARTED: // login started
			loginStarted(CommunityUtil.getCommunity(evt.getCommunityId()));
			break;
		default:
			break;
		}
		
	}

	public void handleCommunityServiceEvent(final CommunityServiceEvent evt) 
	{
	}

	public void handleCommunityStatusEvent(final CommunityStatusEvent evt) 
	{
	}

	/**
	 * Called when a community login is started for a specified community.
	 * 
	 * @param community The community to which the login request is targeted.
	 */
	private void loginStarted(final CommunityInternal community)
	{
		getKeyStore();
	}

	/**
	 * Checks if our keystore exists. If not, copy it to the user home directory
	 */
	private String getKeyStore() {
		// One fixed file name under user.home serves every community. An existing file is kept as
		// is, and the copy happens only when the file is absent.
		File keyStoreFile = new File((System.getProperty("user.home")) + File.separator + KEYSTORE_NAME);
		if (!keyStoreFile.exists()) {
			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, LogMessages.info_keyStoreNotFound);
			}
			copyKeyStore(keyStoreFile);
		} else {
			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, LogMessages.info_keyStoreFound);
			}
		}
		return keyStoreFile.getAbsolutePath();
	}

	/**
	 * Copies the Sametime Keystore to the user directory of the current OS user
	 * 
	 * @param keyStoreFile The file instance that will be copied to
	 */
	private void copyKeyStore(File keyStoreFile) 
	{
		try
		{
			// open and copy files
			String srcFileName = OSUtils.getFilePath(ImHub.getDefault(), KEYSTORE_NAME);
			File srcFile = new File(srcFileName);
			// createNewFile returns false when the file already exists or cannot be made. Either
			// way the copy below still runs, and only the log line differs.
			if (keyStoreFile.createNewFile()) 
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(LogMessages.successCreatingKeyStore);
				}
			} 
			else if (logger.isLoggable(Level.FINE))
			{
				logger.fine(LogMessages.failureCreatingKeyStore);
			}

			// The check avoids building the bound message when INFO is off.
			if (logger.isLoggable(Level.INFO)) 
			{
				String msg = NLS.bind(LogMessages.info_copyingKeyStore, keyStoreFile.getAbsolutePath());
				logger.log(Level.INFO, msg);
			}

			FileUtils.copy(srcFile, keyStoreFile);
		} 
		catch (Throwable e) 
		{
			keyStoreFile.delete();
			// Any failure, including errors, is only logged and not rethrown, so the login that
			// triggered the copy still goes ahead.
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, LogMessages.warn_exCopyingKeyStore, e);
			}
		}
	}

	/**
	 * @return The password for the keystore.
	 */
	private char[] getPassword() 
	{
		Preferences pluginPreferences = ImHub.getDefault().getPluginPreferences();
		
		String password = pluginPreferences.getString(PREF_KEYSTORE_PASSWORD);
		// A null or empty stored password falls back to the built-in default, so clearing the
		// preference never yields an empty password.
		if (password == null || password.length() <= 0) 
		{
			return KEYSTORE_PASSWORD.toCharArray();
		} 
		else 
		{
			return password.toCharArray();
		}
	}

	/**
	 * @return True if allow peer certificates (de-facto trust)
	 * is set; false otherwise
	 */
	private boolean isAllowPeerCerts()
	{
		Preferences pluginPreferences = ImHub.getDefault().getPluginPreferences();

		// From the plugin preferences
		boolean isAllowed
			= pluginPreferences.getBoolean(PREF_ALLOW_PEER_CERTS);

		// From the Eclipse preferences
		isAllowed |= Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.sslite", PREF_ALLOW_PEER_CERTS, false, null);
		
		// From the system properties
		isAllowed |= Boolean.getBoolean(PREF_ALLOW_PEER_CERTS);

		// True if any of the three sources enables it: the plugin preference, the sslite Eclipse
		// preference, or the system property of the same name. A false in one source cannot
		// override a true set in another.
		return isAllowed;	
	}
}
