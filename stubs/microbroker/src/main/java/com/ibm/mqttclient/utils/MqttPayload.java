// Stand-in for the MQTT client of the micro broker (not served by any registry): it hands on to
// Eclipse Paho's MQTT client.
package com.ibm.mqttclient.utils;

import java.util.Arrays;

/** A message body: the bytes of a buffer from an offset on. */
public class MqttPayload {

	private final byte[] buffer;

	private final int offset;

	public MqttPayload(byte[] buffer, int offset) {
		this.buffer = buffer;
		this.offset = offset;
	}

	public byte[] getTrimmedBuffer() {
		return Arrays.copyOfRange(buffer, offset, buffer.length);
	}
}
