// Stand-in for the MQTT client of the micro broker (not served by any registry): thrown when the
// client's message store fails.
package com.ibm.mqttclient;

public class MqttPersistenceException extends MqttException {

	private static final long serialVersionUID = 1L;

	public MqttPersistenceException(String message) {
		super(message);
	}
}
