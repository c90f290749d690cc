// Stand-in for the MQTT client of the micro broker (not served by any registry). No broker runs
// here: connecting fails as it does when the broker is not active, and callers go on without it.
package com.ibm.mqttclient.factory;

import com.ibm.mqttclient.MqttClient;
import com.ibm.mqttclient.MqttException;

public class MqttClientFactory {

	public static final MqttClientFactory INSTANCE = new MqttClientFactory();

	private MqttClientFactory() {
	}

	public MqttClient createMqttClient(String clientId, String address, MqttProperties properties)
			throws MqttException {
		return new MqttClient(address);
	}
}
