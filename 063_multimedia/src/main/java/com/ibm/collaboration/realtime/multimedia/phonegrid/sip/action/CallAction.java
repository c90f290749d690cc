/*
 * Describes one call action as a plain mutable value: an action type, a priority and the id of the
 * owning UI dialog, each changed through its setter after construction. Subclasses fix the type in
 * their constructors and add the data their action carries. toString turns the type and priority
 * codes into a readable label.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

/*
 * Call action with a type and a priority
 */
public class CallAction {    
	/**
	 * Type codes run from -1 to 8; a new code needs its own case in toString, or its label stays
	 * empty.
	 */
	public final static int CallAction_Unknown = -1; 
    public final static int CallAction_Dial = 0; 
    public final static int CallAction_Answer = 1; 
    public final static int CallAction_Cancel = 2; 
    public final static int CallAction_Reject = 3; 
    public final static int CallAction_Hangup = 4; 
    public final static int CallAction_Dtmf = 5; 
    public final static int CallAction_Registration = 6;    
    public final static int CallAction_VpnAddress = 7;   
    public final static int CallAction_Volume = 8;   

    /**
     * Priority codes are -1, 0 and 1, which toString shows as MIN, NORM and MAX.
     */
    public final static int CallActionPriority_Min = -1;
    public final static int CallActionPriority_Normal = 0;
    public final static int CallActionPriority_Max = 1;    
    
    /**
     * A new action starts as type -1 with priority 0 and no owning dialog until a subclass or
     * caller sets them.
     */
    protected int actionType = CallAction_Unknown;    
    protected int actionPriority = CallActionPriority_Normal;    
    protected String ownerUiDialogId = null;

	public String getOwnerUiDialogId() {
		return ownerUiDialogId;
	}
	public void setOwnerUiDialogId(String ownerUiDialogId) {
		this.ownerUiDialogId = ownerUiDialogId;
	}
	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	public int getActionPriority() {
		return actionPriority;
	}
	public void setActionPriority(int eventPriority) {
		this.actionPriority = eventPriority;
	} 
    
	public String toString(){
		String str = ""; //$NON-NLS-1$
		switch (actionType){
		case CallAction_Unknown:
			str = "CallAction_Unknown"; //$NON-NLS-1$
			break;
		case CallAction_Dial:
			str = "CallAction_Dial"; //$NON-NLS-1$
			break;
		case CallAction_Answer:
			str = "CallAction_Answer"; //$NON-NLS-1$
			break;
		case CallAction_Cancel:
			str = "CallAction_Cancel"; //$NON-NLS-1$
			break;
		case CallAction_Reject:
			str = "CallAction_Reject"; //$NON-NLS-1$
			break;
		case CallAction_Hangup:
			str = "CallAction_Hangup"; //$NON-NLS-1$
			break;
		case CallAction_Registration:
			str = "CallAction_Registration"; //$NON-NLS-1$
			break;
		case CallAction_Dtmf:
			str = "CallAction_Dtmf"; //$NON-NLS-1$
			break;
		case CallAction_VpnAddress:
			str = "CallAction_VpnAddress"; //$NON-NLS-1$
			break;
		case CallAction_Volume:
			str = "CallAction_Volume"; //$NON-NLS-1$
			break;
		// A type outside -1..8 has no case, so its text is empty and the result starts
		// with " Prio ".
		default:
			break;
		}
		// The priority text is always appended after the type text, so type 4 with priority 1
		// gives "CallAction_Hangup Prio MAX", while an unlisted priority such as 5 leaves just "
		// Prio " at the end.
		String priority = " Prio "; //$NON-NLS-1$
		switch(actionPriority){
		case CallActionPriority_Min:
			priority = priority + "MIN"; //$NON-NLS-1$
			break;
		case CallActionPriority_Normal:
			priority = priority + "NORM"; //$NON-NLS-1$
			break;
		case CallActionPriority_Max:
			priority = priority + "MAX"; //$NON-NLS-1$
			break;
		default:
			break;
		}
		str = str + priority;
		return str;
	}
}
