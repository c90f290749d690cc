package com.ibm.esupport.security.auth;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.rcp.security.auth.SecurePlatform;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

/**
 * Job: the platform login that the setting names (SIMPLE-KS) runs this plug-in's contributed
 * configuration: its module gives the single sign-on password, with which the platform's keystore
 * module makes the user's keystore, and opens it again at the next login.
 */
class PlatformLoginTest {

	@TempDir
	File dir;

	@Test
	void simpleKeystoreLoginMakesTheKeystoreThenOpensIt() throws Exception {
		File keystore = new File(dir, "user.keystore");
		System.setProperty("com.ibm.rcp.security.auth.loginConfig", "SIMPLE-KS");
		System.setProperty("com.ibm.rcp.security.keystore.url", keystore.toURI().toString());

		// The extension registry with the platform stand-in's login points and this plug-in.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		URL platform = SecurePlatform.class.getProtectionDomain().getCodeSource().getLocation();
		URL points = platform.getPath().endsWith(".jar") ? new URL("jar:" + platform + "!/plugin.xml") : new URL(platform, "plugin.xml");
		registry.addContribution(points.openStream(), ContributorFactorySimple.createContributor("com.ibm.rcp.platform"), false, "rcp", null, token);
		registry.addContribution(SimpleLoginModule.class.getResourceAsStream("/plugin.xml"),
				ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "auth", null, token);
		IPreferencesService prefs = mock(IPreferencesService.class);
		when(prefs.getString("com.ibm.rcp.security.auth.ui", "sk", null, null)).thenReturn("c2VlZC1mb3ItdGhlLWtleQ==");
		when(prefs.getString(anyString(), anyString(), anyString(), isNull())).thenAnswer(call -> call.getArgument(2));

		try (MockedStatic<Platform> mocked = mockStatic(Platform.class)) {
			mocked.when(Platform::getExtensionRegistry).thenReturn(registry);
			mocked.when(Platform::getPreferencesService).thenReturn(prefs);
			assertTrue(SecurePlatform.isEnabled());
			SecurePlatform.getLoginContext().login();
			assertTrue(keystore.isFile());
			// a wrong password would not open the keystore
			SecurePlatform.getLoginContext().login();
			assertTrue(SecurePlatform.isLoggedIn());
		}
	}
}
