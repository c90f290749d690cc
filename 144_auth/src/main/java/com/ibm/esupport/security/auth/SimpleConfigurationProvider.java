/*
 * Supplies a JAAS login configuration that answers only the SIMPLE-KS name. For that name it
 * returns three REQUIRED entries. All three load the same proxy class and differ by a modulePoint
 * option that names the module to run. The keystore entry also carries a keystore URL and type.
 * The URL comes from the secure platform, or else from a file in the RCP auth bundle's state
 * location. The type is chosen from that URL or from preferences.
 */
package com.ibm.esupport.security.auth;

import com.ibm.esupport.security.auth.nls.Messages;
import com.ibm.rcp.internal.security.auth.SecurePlatformInternal;

import java.net.URL;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class SimpleConfigurationProvider extends Configuration {

	private static final String OPTION_MODULE_POINT = "modulePoint";
	public static final String OPTION_KEYSTORE_URL = "keystoreUrl";
	public static final String OPTION_KEYSTORE_TYPE = "keystoreType";
	public static final String LOGINMODULE_POINT = "com.ibm.rcp.security.auth.keystoreLoginModule";

	private static final String SIMPLE_KS_CONFIG_NAME = "SIMPLE-KS";
	private static final String RCP_SECURITY_AUTH_PLUGIN_ID = "com.ibm.rcp.security.auth";
	private static final String SIMPLE_LOGIN_MODULE_ID = "com.ibm.esupport.security.auth.simpleLoginModule";
	private static final String SSO_RESET_LOGIN_MODULE_ID = "com.ibm.rcp.security.auth.ssoResetModule";
	private static final String EXT_LOGIN_MODULE_PROXY = "com.ibm.rcp.security.auth.ExtLoginModuleProxy";
	private static final String KEYSTORE_FILE_EXTENSION = ".keystore";

	private final static Logger logger = Logger.getLogger(Activator.PLUGIN_ID);

	public SimpleConfigurationProvider() {
		super();
	}

	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		// Any other name, null included, gets null, because equals is called on the constant.
		if(SIMPLE_KS_CONFIG_NAME.equals(name)) {
			// JAAS runs the entries in array order, so the simple login module runs before the
			// keystore and SSO reset modules.
			return new AppConfigurationEntry[] {getSimpleLoginEntry(), getKSLoginEntry(), getSSOResetLoginEntry() };			
		}
		return null;
	}

	@Override
	public void refresh() {
		// Do nothing
	}

	private URL getKeyStoreURL() {
		URL keyStoreUrl = null;
		keyStoreUrl = SecurePlatformInternal.getInstance().getKeyStoreUrl();
		
		if (keyStoreUrl == null) {
			// The fallback path is a segment named .keystore under the state location of the
			// com.ibm.rcp.security.auth bundle.
			IPath path = Platform.getStateLocation(Platform.getBundle(RCP_SECURITY_AUTH_PLUGIN_ID)).append(KEYSTORE_FILE_EXTENSION);
			try {
				keyStoreUrl = path.toFile().toURL();
			}
			catch(Exception e) {
				// The warning is logged and the URL stays null.
				logger.log(Level.WARNING, Messages.SimpleConfigurationProvider_keyStoreError, e);
			}
		}

		return keyStoreUrl;
	}
	
	private AppConfigurationEntry getKSLoginEntry() {
		Hashtable<String, Object> options = new Hashtable<String, Object>(3);

		options.put(OPTION_MODULE_POINT, LOGINMODULE_POINT);

		String keystoreUrlString = getKeyStoreURL().toExternalForm();
		options.put(OPTION_KEYSTORE_URL, keystoreUrlString);

		// A URL containing ".jks." anywhere, such as file:/x/a.jks.keystore, gets type jks.
		// Otherwise the keystore.type preference of com.ibm.rcp.security is used, with JCEKS as
		// its default.
		if (keystoreUrlString.indexOf(".jks.") != -1) {
			options.put(OPTION_KEYSTORE_TYPE, "jks");
		}
		else {
			options.put(OPTION_KEYSTORE_TYPE, Platform.getPreferencesService().getString("com.ibm.rcp.security", "keystore.type", "JCEKS", null));
		}
			
		return new AppConfigurationEntry(EXT_LOGIN_MODULE_PROXY,
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
	}

	private AppConfigurationEntry getSimpleLoginEntry() {
		Hashtable<String, Object> options = new Hashtable<String, Object>(1);

		options.put(OPTION_MODULE_POINT, SIMPLE_LOGIN_MODULE_ID);

		return new AppConfigurationEntry(EXT_LOGIN_MODULE_PROXY,
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
	}

	private AppConfigurationEntry getSSOResetLoginEntry() {
		Hashtable<String, Object> options = new Hashtable<String, Object>(1);

		options.put(OPTION_MODULE_POINT, SSO_RESET_LOGIN_MODULE_ID);

		return new AppConfigurationEntry(EXT_LOGIN_MODULE_PROXY,
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
	}
}
