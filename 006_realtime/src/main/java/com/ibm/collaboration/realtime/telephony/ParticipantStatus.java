package com.ibm.collaboration.realtime.telephony;

/**
 * This interface defines an interface for a telephony participant status.
 *
 *
 * @see Status
 *
 */
public interface ParticipantStatus extends Status
{
	/**
	 * The REASON_ values are what getReason may return when a participant is disconnected.
	 */
	public static final String REASON_CALL_TRANSFERRED = "callTransferred";
	public static final String REASON_CALL_TRANSFERRED_TO_DEVICE = "callTransferredToDevice";
	public static final String REASON_CALL_TERMINATED = "callTerminated";
	public static final String REASON_NO_ANSWER = "noAnswer";
	/**
	 * REASON_BUSY shares the value "busy" with STATUS_BUSY, and REASON_NO_ANSWER shares "noAnswer"
	 * with STATUS_NO_ANSWER. A bare string therefore cannot tell a reason from a status. Check
	 * where it was obtained.
	 */
	public static final String REASON_BUSY = "busy";
	public static final String REASON_NOT_REACHABLE = "notReachable";
	public static final String REASON_HUNG_UP = "hungUp";

	public static final String STATUS_ADDED = "added";		
	public static final String STATUS_BUSY = "busy";
	public static final String STATUS_CONNECTING = "connecting";	
	public static final String STATUS_DISCONNECTED = "disconnected";
	public static final String STATUS_INVITE_ACCEPTED = "inviteAccepted";
	public static final String STATUS_INVITE_CANCELLED = "inviteCancelled";	
	public static final String STATUS_INVITE_DECLINED = "inviteDeclined";	
	public static final String STATUS_INVITE_ERROR = "inviteError";	
	public static final String STATUS_INVITE_NO_RESPONSE = "inviteNoResponse";	
	public static final String STATUS_INVITED = "invited";
	public static final String STATUS_NO_ANSWER = "noAnswer";	
	public static final String STATUS_REMOVED = "removed";
	public static final String STATUS_RINGING = "ringing";

	/**
	A reason text that might be of particular interest when a Participant
	is disconnected. The reason should be one of the REASON_ constants:
	CALL_TRANSFERRED indicates that the call was transferred 
	CALL_TRANSFERRED_TO_DEVICE indicates that the call was transferred to a device
	CALL_TERMINATED indicates that the network took down the call without user intervention					
	NO_ANSWER indicates that the call was not answered
	BUSY indicates that a participant refused the call or that the call is otherwise busy and can't be accepted
	NOT_REACHABLE indicates that the participant can't be reached
	HUNG_UP indicates that the participant performed a disconnection
    **/
	public String getReason();
}
