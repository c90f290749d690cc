/*
 * Callback BrokerClient invokes for each arriving broker message, with its topic and delivery
 * details.
 */
package com.ibm.collaboration.realtime.jsthelper;

import com.ibm.mqttclient.utils.MqttPayload;

interface IPublishArrivedListener {
	public void publishArrived(String topicName, MqttPayload payload, byte qos, boolean retained, int messageId);
}
