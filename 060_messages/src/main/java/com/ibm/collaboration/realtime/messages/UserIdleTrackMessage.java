/*
 * Reports user idle state as event properties: idle time in seconds, an idle flag, the away
 * timeout in minutes and whether the away timer is used. The numeric getters accept only Integer
 * values and fall back to defaults, 0 for idle time and -1 for the timeout, when the value is
 * missing, of another type or negative.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class UserIdleTrackMessage extends Message {
	
	public class Prop extends MsgProp {
		public static final String IDLE_TIME = "idleTime";
		public static final String IS_IDLE = "isIdle";
		public static final String MINUTE_AWAY_TIMEOUT = "minuteAwayTimeout";
		public static final String USE_AWAY_TIMER = "useAwayTimer";
	}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.UserIdleTrack;
	
	public UserIdleTrackMessage() { super(MESSAGE_EVENT_CODE); }
	public UserIdleTrackMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public UserIdleTrackMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// The handler overload is picked from the static type of this.
		messageHandler.handleMessage(this);
	}

    public int getIdleTime() {
    	int ret = 0;
		Object secsObj = getMessageEvent().getProperty(Prop.IDLE_TIME);
		if (secsObj != null && secsObj instanceof Integer) {
			ret = ((Integer)secsObj).intValue();
			// A negative stored value such as -5 is clamped to 0, so callers never see a negative
			// idle time.
			if (ret < 0)
				ret = 0;
		}
		return ret;
    }
    
    public void setIdleTime(int sec) { 
    	// Boxed into an Integer because getIdleTime reads back only Integer values.
    	getMessageEvent().setProperty(Prop.IDLE_TIME, new Integer(sec));
    }

    public boolean isIdle() { return getBooleanWithNullAsFalse(Prop.IS_IDLE); }
    /**
     * The primitive is autoboxed to Boolean before it is stored.
     */
    public void setIsIdle(boolean enable) { getMessageEvent().setProperty(Prop.IS_IDLE, enable); }


    /**
     * -1 marks an unset timeout: a missing value, a non-Integer, or a negative value such as -3
     * all return -1.
     */
    public int getAwayTimeoutMinutes() { 
    	int ret = -1;
		Object minObj = getMessageEvent().getProperty(Prop.MINUTE_AWAY_TIMEOUT);
		if (minObj != null && minObj instanceof Integer) {
			ret = ((Integer)minObj).intValue();
			if (ret < 0)
				ret = -1;
		}
		return ret;
    }
    public void setAwayTimeoutMinutes(int min) { 
    	// Negative minutes are stored as given but read back as -1.
    	getMessageEvent().setProperty(Prop.MINUTE_AWAY_TIMEOUT, new Integer(min));
    }
    
    public boolean isAwayTimerEnabled() { return getBooleanWithNullAsFalse(Prop.USE_AWAY_TIMER); }
    /**
     * Stored autoboxed as Boolean, like the idle flag.
     */
    public void setAwayTimerEnabled(boolean enable) { getMessageEvent().setProperty(Prop.USE_AWAY_TIMER, enable); }
}
