// Stand-in for the MQTT client of the micro broker (not served by any registry): it hands on to
// Eclipse Paho's MQTT client.
package com.ibm.mqttclient;

public class MqttException extends Exception {

	private static final long serialVersionUID = 1L;

	public MqttException(String message) {
		super(message);
	}
}
