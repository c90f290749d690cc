// Stand-in for the platform layer's trust manager factory proxy: hands every call to the JDK's default factory.
package com.ibm.rcp.security.ssl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;

public class TrustManagerFactoryProxy extends TrustManagerFactorySpi {

	private final TrustManagerFactory delegate;

	public TrustManagerFactoryProxy() throws NoSuchAlgorithmException {
		delegate = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	}

	/** The algorithm the proxy is registered under. */
	public static String getAlgorithm() {
		return "RCPPROXY"; //$NON-NLS-1$
	}

	protected void engineInit(KeyStore ks) throws KeyStoreException {
		delegate.init(ks);
	}

	protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException {
		delegate.init(spec);
	}

	protected TrustManager[] engineGetTrustManagers() {
		return delegate.getTrustManagers();
	}
}
