// Stand-in for the MQTT client of the micro broker (not served by any registry). No broker runs
// here: connecting fails as it does when the broker is not active, and callers go on without it.
package com.ibm.mqttclient.factory;

import java.util.Properties;

public class MqttProperties {

	private boolean cleanStart = true;

	private int keepAliveInterval;

	private Properties sslProperties;

	public void setCleanStart(boolean cleanStart) {
		this.cleanStart = cleanStart;
	}

	public void setKeepAliveInterval(int seconds) {
		this.keepAliveInterval = seconds;
	}

	public void setSSLProperties(Properties sslProperties) {
		this.sslProperties = sslProperties;
	}
}
