package com.ibm.rcp.security;

import com.ibm.rcp.security.ssl.KeyManagerFactoryProxy;
import com.ibm.rcp.security.ssl.TrustManagerFactoryProxy;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * This class is a provider of Keystore Service, TrustManagerFactory Service and
 * KeyManagerFactory Service, mapping each of them to its proxy implementation.
 */
public class ServiceProvider extends Provider {

	private static final long serialVersionUID = 6031289636819734072L;

	/**
	 * Entries use the JCA "Type.Algorithm" key mapped to the implementing class name, so each
	 * algorithm named by a proxy resolves to that proxy.
	 */
	private static final String KEYSTORE_KEY = "KeyStore." + KeyStoreProxy.getAlgorithm(); //$NON-NLS-1$

	private static final String KEYSTORE_VAL = KeyStoreProxy.class.getName();

	private static final String KEYMANAGER_KEY = "KeyManagerFactory." + KeyManagerFactoryProxy.getAlgorithm(); //$NON-NLS-1$

	private static final String KEYMANAGER_VAL = KeyManagerFactoryProxy.class.getName();

	private static final String TRUSTMANAGER_KEY = "TrustManagerFactory." + TrustManagerFactoryProxy.getAlgorithm(); //$NON-NLS-1$

	private static final String TRUSTMANAGER_VAL = TrustManagerFactoryProxy.class.getName();

	/**
	 * Constructor which registers all proxies.
	 */
	public ServiceProvider() {
		super("RCP OSGI Service Provider", 1.0, //$NON-NLS-1$
				"RCP OSGI Service Provider allows plugin-based implementations of " + //$NON-NLS-1$
				"KeyStore, TrustManagerFactory and KeyManagerFactory"); //$NON-NLS-1$
		// Provider.put needs a security permission when a security manager is installed;
		// doPrivileged checks only this class's permissions, not those of whoever constructs it.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				put(KEYSTORE_KEY, KEYSTORE_VAL);
				put(KEYMANAGER_KEY, KEYMANAGER_VAL);
				put(TRUSTMANAGER_KEY, TRUSTMANAGER_VAL);
				return null;
			}
		});
	}
}
