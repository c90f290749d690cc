// Stand-in for the MQTT client of the micro broker (not served by any registry): it hands on to
// Eclipse Paho's MQTT client.
package com.ibm.mqttclient.factory;

import com.ibm.mqttclient.MqttClient;
import com.ibm.mqttclient.MqttException;

public class MqttClientFactory {

	public static final MqttClientFactory INSTANCE = new MqttClientFactory();

	private MqttClientFactory() {
	}

	public MqttClient createMqttClient(String clientId, String address, MqttProperties properties)
			throws MqttException {
		return new MqttClient(clientId, address, properties);
	}
}
