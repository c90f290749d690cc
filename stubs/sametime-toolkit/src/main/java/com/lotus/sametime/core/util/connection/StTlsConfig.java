// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

import java.util.Properties;

/** Settings of a secured connection. */
public class StTlsConfig {

	private final Properties properties;

	private StTlsConfig(Properties properties) {
		this.properties = properties;
	}

	public static StTlsConfig create(Properties properties) {
		return new StTlsConfig(properties);
	}
}
