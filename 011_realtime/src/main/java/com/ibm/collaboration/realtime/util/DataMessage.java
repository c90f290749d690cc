package com.ibm.collaboration.realtime.util;

/**
 * A typed data part of a mixed-content chat message: message type, subtype and bytes.
 */
public class DataMessage {
	public String msgType;
	public String msgSubtype;
	public byte[] bytes;
}
