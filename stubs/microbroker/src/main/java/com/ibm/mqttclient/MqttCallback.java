// Stand-in for the MQTT client of the micro broker (not served by any registry): it hands on to
// Eclipse Paho's MQTT client.
package com.ibm.mqttclient;

import com.ibm.mqttclient.utils.MqttPayload;

public interface MqttCallback {

	boolean publishArrived(String topic, MqttPayload payload, byte qos, boolean retained, int duplicate);

	void connectionLost(Throwable cause);
}
