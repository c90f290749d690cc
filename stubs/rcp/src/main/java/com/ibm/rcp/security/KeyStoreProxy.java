// Stand-in for the platform layer's key store proxy: hands every call to the JDK's default key store type.
package com.ibm.rcp.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public class KeyStoreProxy extends KeyStoreSpi {

	private final KeyStore delegate;

	public KeyStoreProxy() throws KeyStoreException {
		delegate = KeyStore.getInstance(KeyStore.getDefaultType());
	}

	/** The key store type the proxy is registered under. */
	public static String getAlgorithm() {
		return "RCPPROXY"; //$NON-NLS-1$
	}

	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		try {
			return delegate.getKey(alias, password);
		} catch (KeyStoreException e) {
			return null;
		}
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		try {
			return delegate.getCertificateChain(alias);
		} catch (KeyStoreException e) {
			return null;
		}
	}

	public Certificate engineGetCertificate(String alias) {
		try {
			return delegate.getCertificate(alias);
		} catch (KeyStoreException e) {
			return null;
		}
	}

	public Date engineGetCreationDate(String alias) {
		try {
			return delegate.getCreationDate(alias);
		} catch (KeyStoreException e) {
			return null;
		}
	}

	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		delegate.setKeyEntry(alias, key, password, chain);
	}

	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		delegate.setKeyEntry(alias, key, chain);
	}

	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		delegate.setCertificateEntry(alias, cert);
	}

	public void engineDeleteEntry(String alias) throws KeyStoreException {
		delegate.deleteEntry(alias);
	}

	public Enumeration<String> engineAliases() {
		try {
			return delegate.aliases();
		} catch (KeyStoreException e) {
			return java.util.Collections.emptyEnumeration();
		}
	}

	public boolean engineContainsAlias(String alias) {
		try {
			return delegate.containsAlias(alias);
		} catch (KeyStoreException e) {
			return false;
		}
	}

	public int engineSize() {
		try {
			return delegate.size();
		} catch (KeyStoreException e) {
			return 0;
		}
	}

	public boolean engineIsKeyEntry(String alias) {
		try {
			return delegate.isKeyEntry(alias);
		} catch (KeyStoreException e) {
			return false;
		}
	}

	public boolean engineIsCertificateEntry(String alias) {
		try {
			return delegate.isCertificateEntry(alias);
		} catch (KeyStoreException e) {
			return false;
		}
	}

	public String engineGetCertificateAlias(Certificate cert) {
		try {
			return delegate.getCertificateAlias(cert);
		} catch (KeyStoreException e) {
			return null;
		}
	}

	public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
		try {
			delegate.store(stream, password);
		} catch (KeyStoreException e) {
			throw new IOException(e);
		}
	}

	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
		delegate.load(stream, password);
	}
}
