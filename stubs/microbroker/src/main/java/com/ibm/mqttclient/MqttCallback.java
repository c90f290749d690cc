// Stand-in for the MQTT client of the micro broker (not served by any registry). No broker runs
// here: connecting fails as it does when the broker is not active, and callers go on without it.
package com.ibm.mqttclient;

import com.ibm.mqttclient.utils.MqttPayload;

public interface MqttCallback {

	boolean publishArrived(String topic, MqttPayload payload, byte qos, boolean retained, int duplicate);

	void connectionLost(Throwable cause);
}
