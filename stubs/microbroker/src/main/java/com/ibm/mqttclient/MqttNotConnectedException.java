// Stand-in for the MQTT client of the micro broker (not served by any registry): it hands on to
// Eclipse Paho's MQTT client.
package com.ibm.mqttclient;

public class MqttNotConnectedException extends MqttException {

	private static final long serialVersionUID = 1L;

	public MqttNotConnectedException(String message) {
		super(message);
	}
}
