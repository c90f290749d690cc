// Stand-in for the MQTT client of the micro broker (not served by any registry): the options of a
// connection, handed on to Eclipse Paho's.
package com.ibm.mqttclient.factory;

import java.util.Properties;

public class MqttProperties {

	private boolean cleanStart = true;

	private int keepAliveInterval = 60;

	private Properties sslProperties;

	public void setCleanStart(boolean cleanStart) {
		this.cleanStart = cleanStart;
	}

	public boolean isCleanStart() {
		return cleanStart;
	}

	public void setKeepAliveInterval(int seconds) {
		this.keepAliveInterval = seconds;
	}

	public int getKeepAliveInterval() {
		return keepAliveInterval;
	}

	public void setSSLProperties(Properties sslProperties) {
		this.sslProperties = sslProperties;
	}

	public Properties getSSLProperties() {
		return sslProperties;
	}
}
