/*
 * Event message announcing that a transcript has started, under the ImTextTranscriptStarted code.
 * Besides the inherited IM properties, it carries the transcript's file path as a string under the
 * "filepath" key.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * 
 * ImTextTranscriptStarted message, for a started transcript.
 * 
 */
public class ImTextTranscriptStartedMessage extends ImMessage {

	/**
	 * Adds FILE_PATH to the inherited keys, so Prop here covers both the IM properties and the
	 * transcript path.
	 */
	public class Prop extends ImMessage.Prop {
		// String Value indicating the path of the transcript
		public static final String FILE_PATH = "filepath";
	}

	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextTranscriptStarted;

	public ImTextTranscriptStartedMessage() {
		super(MESSAGE_EVENT_CODE);
	}
	
	public ImTextTranscriptStartedMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}
	
	public ImTextTranscriptStartedMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}

	// Transcript file path
	public String getFilePath() {
		// Casts the stored value to String, so a value of any other type under this key throws
		// ClassCastException.
		return (String) getMessageEvent().getProperty(Prop.FILE_PATH);
	}

	// Transcript file path
	public void setFilePath(String value) {
		getMessageEvent().setProperty(Prop.FILE_PATH, value);
	}
}
