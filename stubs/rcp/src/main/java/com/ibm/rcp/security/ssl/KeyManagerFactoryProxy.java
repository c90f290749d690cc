// Stand-in for the platform layer's key manager factory proxy: hands every call to the JDK's default factory.
package com.ibm.rcp.security.ssl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;

public class KeyManagerFactoryProxy extends KeyManagerFactorySpi {

	private final KeyManagerFactory delegate;

	public KeyManagerFactoryProxy() throws NoSuchAlgorithmException {
		delegate = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	}

	/** The algorithm the proxy is registered under. */
	public static String getAlgorithm() {
		return "RCPPROXY"; //$NON-NLS-1$
	}

	protected void engineInit(KeyStore ks, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		delegate.init(ks, password);
	}

	protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException {
		delegate.init(spec);
	}

	protected KeyManager[] engineGetKeyManagers() {
		return delegate.getKeyManagers();
	}
}
