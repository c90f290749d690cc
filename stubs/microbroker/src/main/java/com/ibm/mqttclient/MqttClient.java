// Stand-in for the MQTT client of the micro broker (not served by any registry). No broker runs
// here: connecting fails as it does when the broker is not active, and callers go on without it.
package com.ibm.mqttclient;

import com.ibm.mqttclient.utils.MqttPayload;

/** A client for one broker address; with no broker here it never gets connected. */
public class MqttClient {

	private final String address;

	private MqttCallback callback;

	public MqttClient(String address) {
		this.address = address;
	}

	public void registerCallback(MqttCallback callback) {
		this.callback = callback;
	}

	public void connect() throws MqttException {
		throw new MqttBrokerUnavailableException(address);
	}

	/** Returns the message id of the subscribe request once connected. */
	public int subscribe(String[] topics, byte[] qos) throws MqttException {
		throw new MqttNotConnectedException(address);
	}

	public void unsubscribe(String[] topics) throws MqttException {
		throw new MqttNotConnectedException(address);
	}

	public void publish(String topic, MqttPayload payload, byte qos, boolean retained) throws MqttException {
		throw new MqttNotConnectedException(address);
	}

	public void disconnect() throws MqttException {
		callback = null;
	}
}
