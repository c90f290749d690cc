/*
 * Checks the SIMPLE-KS login module and its configuration provider without a running platform. A
 * mocked preferences service answers the lookup of the key "sk", and two module instances in turn
 * must put the same single sign-on password into their shared-state maps. A second test asks the
 * provider for its entries by name, checks the module point and the "jks" keystore type for a URL
 * set to a .jks.keystore file, and expects null for any other name.
 */
package com.ibm.esupport.security.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Job: the SIMPLE-KS login makes the single sign-on password once, keeps it in the secure store
 * and gives the same one at every later login, with no prompt.
 */
public class SimpleLoginModuleTest {

	@Test
	void passwordIsMadeOnceThenReadFromTheSecureStore() throws Exception {
		// The key seed kept in the platform preferences.
		IPreferencesService prefs = Mockito.mock(IPreferencesService.class);
		// Only this exact call, with a null default and null contexts, is stubbed; any other
		// getString call gets Mockito's default of null.
		Mockito.when(prefs.getString("com.ibm.rcp.security.auth.ui", "sk", null, null)).thenReturn("c2VlZC1mb3ItdGhlLWtleQ==");
		// Platform's static methods are mocked only inside this block, so loginTwice has to run
		// within it.
		try (MockedStatic<Platform> platform = Mockito.mockStatic(Platform.class)) {
			platform.when(Platform::getPreferencesService).thenReturn(prefs);
			loginTwice();
		}
	}

	void loginTwice() throws Exception {
		Map<String, String> first = new HashMap<String, String>();
		SimpleLoginModule module = new SimpleLoginModule();
		// The third argument is the shared-state map where login puts the password; the fresh
		// Subject and empty options keep the two logins apart except for what the module stores.
		module.initialize(new Subject(), null, first, new HashMap<String, Object>());
		assertTrue(module.login());
		String password = first.get(SimpleLoginModule.SSO_PASSWORD);
		// The password's length is pinned at 172 characters.
		assertEquals(172, password.length());

		Map<String, String> second = new HashMap<String, String>();
		SimpleLoginModule again = new SimpleLoginModule();
		again.initialize(new Subject(), null, second, new HashMap<String, Object>());
		// The new instance holds no state from the first one, so an equal password here shows it
		// was read back from storage rather than made again.
		assertTrue(again.login());
		assertEquals(password, second.get(SimpleLoginModule.SSO_PASSWORD));
	}

	@Test
	void onlyTheSimpleKeystoreConfigurationIsAnswered() {
		// Set before the provider builds its entries, because the provider reads the keystore URL
		// from this system property.
		System.setProperty("com.ibm.rcp.security.keystore.url", "file:/tmp/user.jks.keystore");
		AppConfigurationEntry[] entries = new SimpleConfigurationProvider().getAppConfigurationEntry("SIMPLE-KS");
		assertEquals("com.ibm.esupport.security.auth.simpleLoginModule", entries[0].getOptions().get("modulePoint"));
		assertEquals("jks", entries[1].getOptions().get(SimpleConfigurationProvider.OPTION_KEYSTORE_TYPE));
		assertNull(new SimpleConfigurationProvider().getAppConfigurationEntry("other"));
	}
}
