/*
 * Stand-in for the rich-client platform's login module proxy (com.ibm.rcp.security.auth), which can't
 * be had. A login configuration names it with the option modulePoint: the id of a login module that a
 * plug-in contributes to com.ibm.rcp.security.auth.loginModule, which it runs. Of the platform's own
 * modules, the keystore module opens the keystore at the option keystoreUrl (made when missing) with
 * the single sign-on password an earlier module left in the shared state; the single sign-on reset
 * module has nothing to reset.
 */
package com.ibm.rcp.security.auth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ExtLoginModuleProxy implements LoginModule
{
	static final String KEYSTORE_MODULE = "com.ibm.rcp.security.auth.keystoreLoginModule";

	private LoginModule module;

	private Map sharedState;

	private Map options;

	/**
	 * Runs the login configuration of that name that a plug-in provides on
	 * com.ibm.rcp.security.auth.loginConfigurationProvider.
	 */
	static void login(String name, Subject subject) throws LoginException
	{
		IConfigurationElement[] providers = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.ibm.rcp.security.auth.loginConfigurationProvider");
		for (int i = 0; i < providers.length; i++) {
			Configuration configuration;
			try {
				configuration = (Configuration) providers[i].createExecutableExtension("class");
			} catch (Exception e) {
				throw (LoginException) new LoginException(e.toString()).initCause(e);
			}
			AppConfigurationEntry[] entries = configuration.getAppConfigurationEntry(name);
			if (entries != null) {
				// the modules are loaded by their class names, from this plug-in
				Thread thread = Thread.currentThread();
				ClassLoader loader = thread.getContextClassLoader();
				thread.setContextClassLoader(ExtLoginModuleProxy.class.getClassLoader());
				try {
					new LoginContext(name, subject, null, configuration).login();
				} finally {
					thread.setContextClassLoader(loader);
				}
				return;
			}
		}
		throw new LoginException("No login configuration " + name);
	}

	public void initialize(Subject subject, CallbackHandler handler, Map sharedState, Map options)
	{
		this.sharedState = sharedState;
		this.options = options;
		IConfigurationElement[] modules = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.ibm.rcp.security.auth.loginModule");
		for (int i = 0; i < modules.length && module == null; i++) {
			if (modules[i].getDeclaringExtension().getUniqueIdentifier().equals(options.get("modulePoint"))) {
				try {
					module = (LoginModule) modules[i].createExecutableExtension("class");
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				module.initialize(subject, handler, sharedState, options);
			}
		}
	}

	public boolean login() throws LoginException
	{
		if (module != null) {
			return module.login();
		}
		if (KEYSTORE_MODULE.equals(options.get("modulePoint"))) {
			Object password = sharedState.get("SSO_PASSWORD");
			if (password == null) {
				throw new LoginException("No single sign-on password for the keystore");
			}
			try {
				KeyStore keyStore = KeyStore.getInstance((String) options.get("keystoreType"));
				URL url = new URL((String) options.get("keystoreUrl"));
				File file = "file".equals(url.getProtocol()) ? new File(url.getPath()) : null;
				if (file != null && !file.exists()) {
					keyStore.load(null, null);
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						keyStore.store(out, password.toString().toCharArray());
					} finally {
						out.close();
					}
				} else {
					InputStream in = url.openStream();
					try {
						keyStore.load(in, password.toString().toCharArray());
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				throw (LoginException) new LoginException("The keystore could not be opened: " + e).initCause(e);
			}
		}
		return true;
	}

	public boolean commit() throws LoginException
	{
		return module != null ? module.commit() : true;
	}

	public boolean abort() throws LoginException
	{
		return module != null ? module.abort() : true;
	}

	public boolean logout() throws LoginException
	{
		return module != null ? module.logout() : true;
	}
}
