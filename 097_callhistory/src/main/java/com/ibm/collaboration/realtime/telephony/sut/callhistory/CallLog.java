package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import com.ibm.collaboration.realtime.people.Person;

import java.util.Date;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One call history entry. getType returns one of the CALL_TYPE constants.
 */
public interface CallLog {

	/**
	 * The values are distinct powers of two, but CallLogManager.isOfType compares by equality, so
	 * a log holds a single type rather than a combination.
	 */
	public final static int CALL_TYPE_INCOMING = 1;
	public final static int CALL_TYPE_DECLINED = 2;
	public final static int CALL_TYPE_OUTGOING = 4;
	public final static int CALL_TYPE_MISSED = 8;
	public final static int CALL_TYPE_UNANSWERED = 16;

	/**
	 * 
	 * @return the call log id
	 */
	String getId();

	/**
	 * @return the call type
	 */
	int getType();

	/**
	 * Set the call type
	 * 
	 * @param type
	 *            the call type
	 */
	void setType(int type);

	/**
	 * 
	 * @return the start time of the call
	 */
	Date getStartTime();

	/**
	 * 
	 * @return the end time of the call
	 */
	Date getEndTime();

	/**
	 * Set the end time of the call
	 * 
	 * @param endTime
	 *            the end time of the call
	 */
	void setEndTime(Date endTime);

	/**
	 * 
	 * @return the display name for the call log
	 */
	String getDisplayName();

	/**
	 * 
	 * @return the phone number for the call log
	 */
	String getPhoneNumber();

	/**
	 * Set whether the call log entry is expanded
	 * 
	 * @param expanded
	 *            true if the entry is expanded
	 */
	void setExpanded(boolean expanded);

	/**
	 * 
	 * @return true if this call log represents a conference
	 */
	boolean isConference();

	/**
	 * 
	 * @return true if the call is external to the current user's organization
	 */
	boolean isExternalNumber();

	/**
	 * 
	 * @return true if the call log entry is expanded
	 */
	boolean isExpanded();

	/**
	 * Get the image depending on the call type.
	 * 
	 * @return image depending on the call type
	 */
	Image getTypeImage();

	/**
	 * The participant has been in the call. This can be more than two
	 * participant for conference calls
	 * 
	 * @return the participants of the call
	 */
	Person[] getParticipants();

	/**
	 * Add the participant to the call log. This is used to add more than two
	 * participants
	 * 
	 * @param person
	 *            the person to add in a conference call
	 */
	void addParticipant(Person person);

	/**
	 * Get the company name
	 * 
	 * @return company name
	 */
	String getCompany();

	/**
	 * Create an Element representation of this CallLog
	 * 
	 * @param doc
	 *            The document to create the element within
	 * @return An Element representing this object
	 */
	Element createElement(Document doc);
}
