package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class ImTextConnectionOpenMessage extends ImMessage {

	/**
	 * Adds window and surrounding-text keys to the inherited ImMessage keys.
	 */
	public class Prop extends ImMessage.Prop {
		// String Value indicating the prefix text to be appended to the message
		// being sent to the client
		public static final String PRELOGUE_TEXT = "prelogueText";

		// String Value indicating the prologue text of the message
		// being sent to the client
		public static final String PROLOGUE_TEXT = "prologueText";

		// String Value indicating the suffix text to be appended to the message
		// being sent to the client
		public static final String EPILOGUE_TEXT = "epilogueText";

		// String Value indicating the title of the client UI window
		public static final String TITLE = "title";

		// Boolean Value indicating if the existing conversation window should be
		// reused.
		public static final String REUSE_WINDOW = "reuseConversation";

	}

	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextConnectionOpen;

	public ImTextConnectionOpenMessage() {
		super(MESSAGE_EVENT_CODE);
	}
	
	public ImTextConnectionOpenMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}

	public ImTextConnectionOpenMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		// Kept in this class so the compile-time handleMessage overload matches this type.
		handler.handleMessage(this);
	}

	// pre message text
	public String getPrelogueText() {
		return (String) getMessageEvent().getProperty(Prop.PRELOGUE_TEXT);
	}

	// pre message text
	public void setPrelogueText(String value) {
		getMessageEvent().setProperty(Prop.PRELOGUE_TEXT, value);
	}

	// prologue message text
	public String getPrologueText() {
		return (String) getMessageEvent().getProperty(Prop.PROLOGUE_TEXT);
	}

	// prologue message text
	public void setPrologueText(String value) {
		getMessageEvent().setProperty(Prop.PROLOGUE_TEXT, value);
	}

	// epilogue message text
	public String getEpilogueText() {
		return (String) getMessageEvent().getProperty(Prop.EPILOGUE_TEXT);
	}

	// epilogue message text
	public void setEpilogueText(String value) {
		getMessageEvent().setProperty(Prop.EPILOGUE_TEXT, value);
	}

	// Title
	public String getTitle() {
		return (String) getMessageEvent().getProperty(Prop.TITLE);
	}

	// Title
	public void setTitle(String value) {
		getMessageEvent().setProperty(Prop.TITLE, value);
	}

	// Reuse Window
	public boolean getReuseWindow() {
		boolean result = false;
		Object object = getMessageEvent().getProperty(Prop.REUSE_WINDOW);
		// instanceof also rejects null, so a missing or non-Boolean value reads as false.
		if (object instanceof Boolean) {
			result = ((Boolean) object).booleanValue();
		}
		return result;
	}

	// Reuse Window
	public void setReuseWindow(boolean value) {
		getMessageEvent().setProperty(Prop.REUSE_WINDOW, value);
	}

}
