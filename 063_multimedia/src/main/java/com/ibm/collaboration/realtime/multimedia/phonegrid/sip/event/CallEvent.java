/*
 * Describes one call event as a plain mutable value holding an event type, a priority and the
 * owning UI dialog id. Subclasses fix the type in their constructor and add their own data, and
 * toString names the type.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

/*
 * Call event with a type and a priority
 */
public class CallEvent {   
	/**
	 * Type codes run from -1 to 8 and share the -1 default with CallAction, but the numbering
	 * differs after 4 (5 is Status here and Dtmf there, and Registration is 7 here and 6 there),
	 * so the two sets of codes can't be mixed.
	 */
	public final static int CallEvent_Unknown = -1; 
    public final static int CallEvent_Dial = 0; 
    public final static int CallEvent_Answer = 1; 
    public final static int CallEvent_Cancel = 2; 
    public final static int CallEvent_Reject = 3; 
    public final static int CallEvent_Hangup = 4; 
    public final static int CallEvent_Status = 5; 
    public final static int CallEvent_Error = 6; 
    public final static int CallEvent_Registration = 7; 
    public final static int CallEvent_VpnAddress = 8;     

    public final static int CallEventPriority_Min = -1;
    public final static int CallEventPriority_Normal = 0;
    public final static int CallEventPriority_Max = 1;    
    
    protected int eventType = CallEvent_Unknown;    
    protected int eventPriority = CallEventPriority_Normal;    
    protected String ownerUiDialogId = null;

	public String getOwnerUiDialogId() {
		return ownerUiDialogId;
	}
	public void setOwnerUiDialogId(String ownerUiDialogId) {
		this.ownerUiDialogId = ownerUiDialogId;
	}
	public int getEventType() {
		return eventType;
	}
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	public int getEventPriority() {
		return eventPriority;
	}
	public void setEventPriority(int eventPriority) {
		this.eventPriority = eventPriority;
	}   
	public String toString(){
		// The fallback keeps the raw code for types without a case, so 6, 8 or 42 give "unknown
		// event, type=6" and so on; the priority never appears in the result.
		String str = "unknown event, type=" + this.eventType;
		switch (eventType){
		case CallEvent_Unknown:
			str = "CallEvent_Unknown";
			break;
		case CallEvent_Dial:
			str = "CallEvent_Dial";
			break;
		case CallEvent_Answer:
			str = "CallEvent_Answer";
			break;
		case CallEvent_Cancel:
			str = "CallEvent_Cancel";
			break;
		case CallEvent_Reject:
			str = "CallEvent_Reject";
			break;
		case CallEvent_Hangup:
			str = "CallEvent_Hangup";
			break;
		case CallEvent_Status:
			str = "CallEvent_Status";
			break;
		case CallEvent_Registration:
			str = "CallEvent_Registration";
			break;
		default:
			break;
		}
		return str;
	}
}
