package com.ibm.collaboration.realtime.locationawareness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The location settings offer the time zones the plug-in's configuration names (the page can't
 * keep a location without them), each one the platform knows.
 */
class TimezoneConfigTest {

	@Test
	void theShippedTimeZonesAreKnown() throws Exception {
		Properties config = new Properties();
		try (InputStream in = LocationPlugin.class.getResourceAsStream("/config.properties")) {
			config.load(in);
		}
		String ids = config.getProperty("timezoneIDs");
		assertNotNull(ids);
		for (String id : ids.split(","))
			assertEquals(id, TimeZone.getTimeZone(id).getID(), "unknown time zone");
	}
}
