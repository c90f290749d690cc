/*
 * Event carrying one chat message or typing notice: the partner plus an optional typed payload
 * held as bytes. Text is stored UTF-8 encoded and decoded on read, so getMessageString gives back
 * the sent string for text events and null for typing notices, whose type, subtype and bytes are
 * all null.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import java.io.UnsupportedEncodingException;
import java.util.EventObject;

import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * A chat message or typing notice of a chat tool. Plain text arrives as type "text", subtype
 * "plain"; typed data keeps the type and subtype it was sent with.
 */
public class ChatEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private Person partner;
	private String messageType;
	private String messageSubtype;
	private byte[] messageBytes;

	public ChatEvent(Object source, Person partner) {
		this(source, partner, null, null, null);
	}

	public ChatEvent(Object source, Person partner, String text) {
		this(source, partner, "text", "plain", toBytes(text));
	}

	public ChatEvent(Object source, Person partner, String messageType, String messageSubtype,
			byte[] messageBytes) {
		super(source);
		this.partner = partner;
		this.messageType = messageType;
		this.messageSubtype = messageSubtype;
		this.messageBytes = messageBytes;
	}

	private static byte[] toBytes(String text) {
		try {
			// A null text becomes an empty array, not null, so getMessageString then yields ""
			// rather than null.
			return text == null ? new byte[0] : text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	public Person getPartner() {
		return partner;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getMessageSubtype() {
		return messageSubtype;
	}

	public byte[] getMessageBytes() {
		return messageBytes;
	}

	public String getMessageString() {
		try {
			return messageBytes == null ? null : new String(messageBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
