/*
 * Reports whether the workstation is locked as a single boolean property of the event. getIsLocked
 * and isLocked return the same value, and the setter stores the flag autoboxed as Boolean.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class WorkstationLockTrackMessage extends Message {
	
	public class Prop extends MsgProp {
		public static final String IS_LOCKED = "isLocked";
	}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.WorkstationLockTrack;
	
	public WorkstationLockTrackMessage() { super(MESSAGE_EVENT_CODE); }
	public WorkstationLockTrackMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public WorkstationLockTrackMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// Overload resolution on the static type of this reaches the handler method for this
		// class.
		messageHandler.handleMessage(this);
	}

    /**
     * A bean-style alias that delegates to isLocked, so both read the same key.
     */
    public boolean getIsLocked() { return isLocked(); }
    public boolean isLocked() { return getBooleanWithNullAsFalse(Prop.IS_LOCKED); }
    public void setIsLocked(boolean enable) { getMessageEvent().setProperty(Prop.IS_LOCKED, enable); }
}
