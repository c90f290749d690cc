/*
 * Feeds the enabler web container settings as added, modified and removed. It checks the HTTP port
 * the enabler reports and the HTTPS port written to a properties file in the temp directory.
 */
package com.ibm.esupport.axis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Job: follow the web container's HTTP and HTTPS ports and publish them in the port file.
 */
public class AxisEnablerTest {

	@Test
	void portsFollowTheContainerSettings() throws Exception {
		AxisEnabler enabler = new AxisEnabler();
		Hashtable<String, Object> settings = new Hashtable<String, Object>();
		settings.put("http.port", Integer.valueOf(8181));
		enabler.settingsAdded("web", settings);
		// The same table gets a second entry and is passed again, so the modify call sees both
		// ports while the HTTP port stays 8181.
		settings.put("https.port", Integer.valueOf(8443));
		enabler.settingsModified("web", settings);
		assertEquals(8181, AxisEnabler.getHttpPort());

		Properties ports = new Properties();
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("java.io.tmpdir"), ".isa_http_port.dat"))) {
			ports.load(in);
		}
		assertEquals("8443", ports.getProperty("isa.httpsPort"));

		enabler.settingsRemoved("web");
		assertEquals(-1, AxisEnabler.getHttpPort());
	}
}
