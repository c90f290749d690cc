// Stand-in for the MQTT client of the micro broker (not served by any registry): it hands on to
// Eclipse Paho's MQTT client.
package com.ibm.mqttclient;

import com.ibm.mqttclient.factory.MqttProperties;
import com.ibm.mqttclient.utils.MqttPayload;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/** A client for one broker address ("tcp://host:port" or "ssl://host:port"); null properties connect with the defaults. */
public class MqttClient {

	private final String address;

	private final MqttProperties properties;

	private final org.eclipse.paho.client.mqttv3.MqttClient client;

	private MqttCallback callback;

	public MqttClient(String clientId, String address, MqttProperties properties) throws MqttException {
		this.address = address;
		this.properties = properties != null ? properties : new MqttProperties();
		try {
			client = new org.eclipse.paho.client.mqttv3.MqttClient(address, clientId, new MemoryPersistence());
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
		client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
			public void connectionLost(Throwable cause) {
				MqttCallback c = callback;
				if (c != null) {
					c.connectionLost(cause);
				}
			}

			public void messageArrived(String topic, MqttMessage message) {
				MqttCallback c = callback;
				if (c != null) {
					c.publishArrived(topic, new MqttPayload(message.getPayload(), 0), (byte) message.getQos(),
							message.isRetained(), message.isDuplicate() ? 1 : 0);
				}
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
	}

	public void registerCallback(MqttCallback callback) {
		this.callback = callback;
	}

	public void connect() throws MqttException {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(properties.isCleanStart());
		options.setKeepAliveInterval(properties.getKeepAliveInterval());
		if (properties.getSSLProperties() != null) {
			options.setSSLProperties(properties.getSSLProperties());
		}
		try {
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
	}

	/** Returns the message id of the subscribe request. */
	public int subscribe(String[] topics, byte[] qos) throws MqttException {
		int[] levels = new int[qos.length];
		for (int i = 0; i < qos.length; i++) {
			levels[i] = qos[i];
		}
		try {
			return client.subscribeWithResponse(topics, levels).getMessageId();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
	}

	public void unsubscribe(String[] topics) throws MqttException {
		try {
			client.unsubscribe(topics);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
	}

	/** Returns once the message is sent: a publish from inside publishArrived waits for no completion on that thread. */
	public void publish(String topic, MqttPayload payload, byte qos, boolean retained) throws MqttException {
		try {
			client.getTopic(topic).publish(payload.getTrimmedBuffer(), qos, retained);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
	}

	public void disconnect() throws MqttException {
		callback = null;
		try {
			if (client.isConnected()) {
				client.disconnect();
			}
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
	}

	/** A broker that can't be reached, a client not connected, or any other failure. */
	private MqttException convert(org.eclipse.paho.client.mqttv3.MqttException e) {
		MqttException result;
		switch (e.getReasonCode()) {
		case org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_SERVER_CONNECT_ERROR:
		case org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_BROKER_UNAVAILABLE:
		case org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CONNECTION_LOST:
			result = new MqttBrokerUnavailableException(address + ": " + e.getMessage());
			break;
		case org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_NOT_CONNECTED:
			result = new MqttNotConnectedException(address);
			break;
		default:
			result = new MqttException(address + ": " + e.getMessage());
		}
		result.initCause(e);
		return result;
	}
}
