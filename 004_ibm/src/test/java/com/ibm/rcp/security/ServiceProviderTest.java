/*
 * Looks up each of the three services by the proxy's own algorithm name from a provider instance
 * passed straight to getInstance, so nothing is added to the JVM's provider list. The key store is
 * loaded with a null stream and password and stays empty.
 */
package com.ibm.rcp.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

import com.ibm.rcp.security.ssl.KeyManagerFactoryProxy;
import com.ibm.rcp.security.ssl.TrustManagerFactoryProxy;

class ServiceProviderTest {

	/** The provider resolves KeyStore, KeyManagerFactory and TrustManagerFactory to the proxies. */
	@Test
	void mapsTheThreeServicesToTheProxies() throws Exception {
		ServiceProvider provider = new ServiceProvider();

		KeyStore ks = KeyStore.getInstance(KeyStoreProxy.getAlgorithm(), provider);
		ks.load(null, null);
		assertEquals(0, ks.size());
		assertEquals(provider, ks.getProvider());

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactoryProxy.getAlgorithm(), provider);
		// The same empty store initialises both factories; the key manager factory gets an empty
		// password.
		kmf.init(ks, new char[0]);
		assertNotNull(kmf.getKeyManagers());

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactoryProxy.getAlgorithm(), provider);
		tmf.init(ks);
		assertNotNull(tmf.getTrustManagers());
	}
}
