// Stand-in for the MQTT client of the micro broker (not served by any registry). No broker runs
// here: connecting fails as it does when the broker is not active, and callers go on without it.
package com.ibm.mqttclient.factory;

public class MqttProperties {

	private boolean cleanStart = true;

	public void setCleanStart(boolean cleanStart) {
		this.cleanStart = cleanStart;
	}
}
