/*
 * Plain holder pairing a message type and subtype with raw bytes.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

public class BytesMessage {
	public String msgType;
	public String msgSubtype;
	public byte[] bytes;
}
