package com.ibm.collaboration.realtime.telephony.sut.callhistory;

/**
 * Element and attribute names used in callhistory.xml. These strings are already stored in
 * existing files, so renaming one detaches data saved under the old name.
 */
public interface CallHistoryConstants {

	/** File name for persisted call history data on client side */
	public final static String CALL_HISTORY_FILE="callhistory.xml"; //$NON-NLS-1$

	// Program data file
	public static final String CALL_HISTORY_TAG = "callhistory"; 	//$NON-NLS-1$
	public static final String ITEM_TAG = "item";			//$NON-NLS-1$
	public static final String CALL_TAG = "call";			//$NON-NLS-1$
	public static final String PARTICIPANT_TAG = "participant";	//$NON-NLS-1$
	public static final String CALL_ID_ATTR = "callId";		//$NON-NLS-1$
	public static final String USER_ID_ATTR = "userId";		//$NON-NLS-1$
	public static final String NAME_ATTR = "name";			//$NON-NLS-1$
	public static final String COMM_ATTR = "comm";			//$NON-NLS-1$
	public static final String GW_COMM_ATTR = "gwComm";		//$NON-NLS-1$
	public static final String EXT_ATTR = "ext";			//$NON-NLS-1$
	public static final String DATE_ATTR = "date";			//$NON-NLS-1$
	public static final String START_ATTR = "start";		//$NON-NLS-1$
	public static final String END_ATTR = "end";			//$NON-NLS-1$
	public static final String TYPE_ATTR = "type";			//$NON-NLS-1$
	public static final String CONFERENCE_ATTR = "conference";	//$NON-NLS-1$
	public static final String EXPANDED_ATTR = "expanded";		//$NON-NLS-1$

}
