package com.ibm.collaboration.realtime.application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The application's properties: the copy shipped with the plug-in names the workbench advisor,
 * and a file of the same name in the user's home folder overrides single keys.
 */
public class RTCPropertyManagerTest {

	@Test
	void shippedPropertiesNameTheAdvisorAndTheHomeFileOverrides() throws Exception {
		Path home = Files.createTempDirectory("home");
		Files.write(home.resolve(RTCPropertyManager.DEFAULT_PROPERTIES_FILENAME),
				"logger.level=FINE\nlogger.count=many\n".getBytes(StandardCharsets.ISO_8859_1));
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			// the plug-in's own copy stands in for the install folder's (there is no platform here)
			new RTCPropertyManager() {
				protected InputStream getDefaultPropertiesStream() {
					return RTCPropertyManager.class.getResourceAsStream("/" + DEFAULT_PROPERTIES_FILENAME);
				}
			}.loadProperties();
		} finally {
			System.setProperty("user.home", userHome);
		}
		assertNotNull(RTCPropertyManager.getInstance());
		assertEquals("com.ibm.collaboration.realtime.imhub.workbench.ImHubWorkbenchAdvisor",
				RTCPropertyManager.getProperty(RTCPropertyManager.PROP_WORKBENCH_ADVISOR));
		assertEquals("com.ibm.collaboration.realtime.imhub",
				RTCPropertyManager.getProperty(RTCPropertyManager.PROP_WORKBENCH_ADVISOR_PLUGIN));
		assertEquals("FINE", RTCPropertyManager.getProperty(RTCPropertyManager.PROP_LOGGER_LEVEL));
		// a value that is no number falls back to the default; a blank value counts as unset
		assertEquals(7, RTCPropertyManager.getPropertyAsInt(RTCPropertyManager.PROP_LOGGER_COUNT, 7));
		// no default action is named, so the tray icon's click runs its fallback, the contact list window
		assertNull(RTCPropertyManager.getProperty(RTCPropertyManager.PROP_DEFAULT_ACTION_ID));
		assertTrue(RTCPropertyManager.getPropertyAsBoolean(RTCPropertyManager.PROP_LOGGER_ENABLED, false));
	}
}
