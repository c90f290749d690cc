/*
 * Carries one chat occurrence from a ChatTool to its listeners. The tool is the event source and
 * the sender is fixed at construction. Which other fields are set depends on the constructor: the
 * text form sets type "text", the text and the options; the typed form sets type, subtype and
 * bytes, leaving text null and options 0; the two-argument form leaves all of them unset. The
 * getMessage* and getPartner accessors return the same fields as their shorter counterparts.
 */
package com.ibm.collaboration.realtime.tools.chat;

import java.util.EventObject;

import com.ibm.collaboration.realtime.meeting.MeetingParticipant;

/**
 * A chat message (text, or typed data) or a typing notice from a participant.
 */
public class ChatEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final MeetingParticipant sender;
	private String text;
	private String type;
	private String subType;
	private byte[] data;
	private int options;

	public ChatEvent(ChatTool tool, MeetingParticipant sender) {
		super(tool);
		this.sender = sender;
	}

	/** A text message: its type is "text". */
	public ChatEvent(ChatTool tool, String text, MeetingParticipant sender, int options) {
		this(tool, sender);
		this.type = "text"; //$NON-NLS-1$
		this.text = text;
		this.options = options;
	}

	public ChatEvent(ChatTool tool, String type, String subType, byte[] data, MeetingParticipant sender) {
		this(tool, sender);
		this.type = type;
		this.subType = subType;
		this.data = data;
	}

	/**
	 * The cast holds because every constructor passes a ChatTool to the source.
	 */
	public ChatTool getChatTool() {
		return (ChatTool) getSource();
	}

	public MeetingParticipant getSender() {
		return sender;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public String getSubType() {
		return subType;
	}

	public byte[] getData() {
		return data;
	}

	public MeetingParticipant getPartner() {
		return sender;
	}

	public String getMessageString() {
		return text;
	}

	public String getMessageType() {
		return type;
	}

	public String getMessageSubtype() {
		return subType;
	}

	public byte[] getMessageBytes() {
		return data;
	}

	public int getOptions() {
		return options;
	}
}
