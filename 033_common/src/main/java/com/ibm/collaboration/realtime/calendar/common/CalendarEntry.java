/*
 * CalendarEntry holds one calendar item as mutable fields that callers fill through setters;
 * strings start empty, flags start false and the four invitee arrays start null. Its outputs are a
 * debug string, merged invitee arrays, and an XML form written through an XmlCEGenerator: a
 * calendarentry element whose attributes come from getCalendarAttribs, with nested invitees and
 * attachments. Equality and hashing use the guid alone. Ordering is by start time, then by subject
 * ignoring case, then by guid. The static MEETING_ROOM_EXPRESSION field is not final, so any code
 * can reassign it for all instances.
 */
package com.ibm.collaboration.realtime.calendar.common;

import com.ibm.collaboration.realtime.calendar.common.utils.XmlCEAttribs;
import com.ibm.collaboration.realtime.calendar.common.utils.XmlCEGenerator;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Storage for CalendarEntries.
 */
public class CalendarEntry implements Comparable<CalendarEntry> {

	// Common attributes
	public final static String CALENDAR_TYPE 		= "CALENDARTYPE";
	public final static String SUMMARY 				= "SUMMARY";
	public final static String DTSTAMP 				= "DTSTAMP";
	public final static String DTEND   				= "DTEND";
	public final static String DTSTART 				= "DTSTART";
	/**
	 * The key text is "ORGANIZER", not "HOST_ID", so code matching on the literal must use that
	 * value.
	 */
	public final static String HOST_ID   			= "ORGANIZER";
	public final static String HOST_NAME   			= "HOSTNAME";
	public final static String PARTICIPANT_ID		= "PARTICIPANTID";
	public final static String ID   				= "ID";
	public final static String EXTERNAL_PHONE   	= "EXTPHONE";
	public final static String INTL_PHONE   	 	= "INTLPHONE";
	public final static String INTERNAL_PHONE   	= "INTPHONE";
	public final static String STATUS 				= "STATUS";
	public final static String TYPE 				= "TYPE";
	public final static String DESCRIPTION  		= "DESCRIPTION";
	public final static String INVITEES     		= "INVITEES";
	public final static String REQUIREDATTENDEES 	= "REQUIREDATTENDEES";
	public final static String LOCATION 	 		= "LOCATION";
	public final static String MEETING_URI			= "MEETING_URI";

	public final static int MAX_INVITEES 	  		= 125;
	public final static String SUBJECT_FOR_PRIVATE_CALENDAR_ENTRIES 	  = "Private";
	
	// Meeting room URL expression.
	public static String MEETING_ROOM_EXPRESSION = "https?://\\S*/room/\\S*";

	// Lotus Notes
	public final static String CALENDAR_TYPE_NOTES	= "notes";

	// Outlook
	public final static String CALENDAR_TYPE_OUTLOOK = "outlook";

	// Types
	public final static String TYPE_MEETING = "meeting";
	public final static String TYPE_APPT    = "appt";
	public final static String TYPE_REMINDER = "reminder";
	public final static String TYPE_ANNIVERSARY = "anniversary";
	public final static String TYPE_ALLDAY = "allday";
	public final static String TYPE_ALERT = "alert";
	public final static String TYPE_IM =  "im";

	// Status
	public final static String STATUS_ADDED = "added";
	public final static String STATUS_DELETED = "deleted";

	/**
	 * These defaults mean the getters for strings return "" rather than null until a setter stores
	 * something else, and a setter may still store null.
	 */
	private String calendarType		= "";						// Parent calendar type
	private boolean confidential	= false;
	private boolean markavailable	= false;
	private boolean isdraft 		= false;
	private boolean isaccepted		= false;
	private boolean canalarm 		= false;
	/**
	 * toString renders startTime and endTime through java.util.Date, so they are read as
	 * milliseconds since the epoch.
	 */
	private long startTime;
	private long endTime;
	/**
	 * duration is stored on its own; setting the start or end time does not change it, and it is
	 * neither written to XML nor shown by toString.
	 */
	private long duration;
	private String subject 			= "";
	private String chair 			= "";
	private String description      = "";
	private String bodyInfo	 		= "";
	private String participant 		= "";
	private String guid 			= "";
	private String extphone 			= "";
	private String intlphone 		= "";
	private String intphone 		= "";
	private String status 			= "";
	private String type 			= "";
	/**
	 * The getters return the stored array references, not copies, and the setters keep the
	 * caller's array, so later changes to that array show through here.
	 */
	private String[] requiredInvitees  = null;
	private String[] optionalInvitees  = null;
	private String[] fullRequiredInvitees  = null;
	private String[] fullOptionalInvitees  = null;
	private String location 		= "";
	private String conferencePhonenumber = "";
	private String conferencePasscode     = "";

	private String meetingURL		= "";
	private String documentId		= "";

	/**
	 * Maps attachment name to its size kept as a decimal string; toXMLString writes each pair as
	 * name and size attributes.
	 */
	private Hashtable<String, String> attachedFileHashtable = new Hashtable<String, String>();
	private boolean repeats=false;
	private String noticetype="";

	public boolean isMarkavailable() {
		return markavailable;
	}

	public void setMarkavailable(boolean markavailable) {
		this.markavailable = markavailable;
	}

	public boolean isDraft(){
		return isdraft;
	}

	public void setDraft(boolean draft){
		this.isdraft = draft;
	}

	public boolean isAccepted(){
		return isaccepted;
	}

	public void setAccept(boolean isAccepted){
		this.isaccepted = isAccepted;
	}

	public boolean canAlarm() {
		return canalarm;
	}
	
	public void enableAlarm(boolean flag) {
		canalarm = flag;
	}

	public boolean canRepeat() {
		return repeats;
	}

	public void setRepeats(boolean flag) {
		repeats = flag;
	}

	public void setNoticetype(String noticetype) {
		this.noticetype = noticetype;
	}
	
	public String getNoticetype() {
		return noticetype;
	}

	/**
	 * The size is stored as its decimal text, so ("a.pdf", 2048) stores "2048". Adding a name
	 * again replaces the earlier size, and a null name makes Hashtable throw NullPointerException.
	 */
	public void addAttachedFile(String attachment, int size) {
		if ( attachedFileHashtable == null ) attachedFileHashtable = new Hashtable<String, String>();
		attachedFileHashtable.put(attachment, Integer.toString(size));
	}

	public Hashtable<String, String> getAttachedFileHashtable() {
		return attachedFileHashtable;
	}

	/**
	 * String-ize the information for this CalendarEntry.
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Builds a single-line dump for logging. The dates use Date.toString, so they appear in
		// the default time zone.
		StringBuffer sb = new StringBuffer();
		sb.append("CalendarEntry={participant=").append(participant);
		sb.append(" subject=").append(subject);
		sb.append(" bodyinfo=").append(bodyInfo);
		sb.append(" markavailable=").append(String.valueOf(markavailable));
		sb.append(" isdraft=").append(String.valueOf(isdraft));
		sb.append(" isaccepted=").append(String.valueOf(isaccepted));
		sb.append(" canalarm=").append(String.valueOf(canalarm));
		sb.append(" meetingURL=").append(meetingURL);
		sb.append(" startTime=").append(new Date(startTime));
		sb.append(" endTime=").append(new Date(endTime));
		sb.append(" type=").append(type);
		sb.append(" guid=").append(guid);
		sb.append(" conferencePhonenumber=").append(conferencePhonenumber);
		sb.append(" conferencePasscode=").append(conferencePasscode);
		sb.append(" attachedFile=").append(attachedFileHashtable);
		sb.append("' Loc='").append(location).append("'}");
		sb.append(" repeats=").append(String.valueOf(repeats));
		sb.append(" noticetype=").append(noticetype);
		return sb.toString();
	}

	/**
	 * Set the start time.
	 * @param startTime
	 */
	public void setStartTime(long startTime){
		this.startTime=startTime;
	}


	/**
	 * Set the duration.
	 * @param duration
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Get the start time.
	 * @return long
	 */
	public long getStartTime() {
		return this.startTime;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Set the end time.
	 * @param endTime
	 */
	public void setEndTime(long endTime){
		this.endTime=endTime;
	}

	/**
	 * Get the end time.
	 * @return long
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Set the subject.
	 */
	public void setSubject(String subject){
		this.subject = subject;
	}

	/**
	 * Get the subject.
	 */
	public String getSubject(){
		return this.subject;
	}

	/**
	 * Set the chair.
	 */
	public void setChair(String chair){
		this.chair = chair;
	}

	/**
	 * Get the chair.
	 */
	public String getChair(){
		return this.chair;
	}

	/**
	 * Get the Description.
	 */
	public String getDescription() {
		return(this.description);
	}

	/**
	 * Set the Description.
	 */
	public void setDescription(String description) {
		this.description=description;
	}

	/**
	 * Set the Bodyinfo.
	 */
	public void setBodyInfo(String bodyInfo){
		this.bodyInfo = bodyInfo;
	}

	/**
	 * Get the Bodyinfo.
	 */
	public String getBodyInfo(){
		return this.bodyInfo;
	}

	/**
	 * Get the getExternalphone.
	 */
	public String getExternalPhone() {
		return (this.extphone);
	}

	/**
	 * Set the setExternalphone.
	 */
	public void setExternalphone(String extphone) {
		this.extphone=extphone;
	}

	/**
	 * Set the Document ID.
	 */
	public void setDocumentId(String documentId){
		this.documentId = documentId;
	}

	/**
	 * Get the getInternationalphone.
	 */
	public String getInternationalphone(){
		return this.intlphone;
	}

	/**
	 * Get the getInternalphone.
	 */
	public String getInternalphone(){
		return this.intphone;
	}

	/**
	 * Get the getFOptionalInvitees.
	 */
	public String[] getFOptionalInvitees(){
		return this.fullOptionalInvitees;
	}

	/**
	 * Get the getFRequiredInvitees.
	 */
	public String[] getFRequiredInvitees(){
		return this.fullRequiredInvitees;
	}

	/**
	 * Get the getOptionalInvitees.
	 */
	public String[] getOptionalInvitees(){
		return this.optionalInvitees;
	}

	/**
	 * Get the getRequiredInvitees.
	 */
	public String[] getRequiredInvitees(){
		return this.requiredInvitees;
	}

	/**
	 * Get the getInvitees.
	 */
	public String[] getInvitees(){
		// Returns a new array with the required invitees first and the optional ones after, or
		// null when both are null or empty, so callers must check for null.
		return concatList(this.requiredInvitees,this.optionalInvitees);
	}

	/**
	 * Does the same merge as getInvitees, but over the full invitee arrays.
	 */
	public String[] getFInvitees(){
		return concatList(this.fullRequiredInvitees,this.fullOptionalInvitees);
	}

	/**
	 * Works in two passes: it first sums the lengths of the non-empty inputs, then copies list 1
	 * and then list 2 into one new array. A total of zero leaves the result null, not an empty
	 * array.
	 */
	private String[] concatList(String[] addressList1, String[] addressList2) {
		int length = 0;
		String[] concatArray=null;
		int incr=0;

		if ((addressList1 != null) && (addressList1.length > 0)) {
			length += addressList1.length;
		}
		if ((addressList2 != null) && (addressList2.length > 0)) {
			length += addressList2.length;
		}

		if (length > 0) {
			concatArray = new String[length];

			if ((addressList1 != null) && (addressList1.length > 0)) {
				for (int i=0; i < addressList1.length; i++) {
					concatArray[i] = addressList1[i];
				}
				// incr is the offset where list 2 starts, so with list 1 {a,b} and list 2 {c}, c
				// lands at index 2, giving {a,b,c}. If list 1 is null or empty, incr stays 0.
				incr =addressList1.length;
			}

			if ((addressList2 != null) && (addressList2.length > 0)) {
				for (int i=0; i < addressList2.length; i++) {
					concatArray[incr+i] = addressList2[i];
				}
			}
		}
		return concatArray;
	}
	/**
	 * Get the location.
	 */
	public String getLocation() {
		return this.location;
	}

	/**
	 * Get the meeting URL.
	 */
	public String getMeetingURL() {
		return this.meetingURL;
	}

	/**
	 * Get the participant.
	 */
	public String getParticipant() {
		return this.participant;
	}

	/**
	 * Get the status.
	 */
	public String getStatus() {
		return this.status;
	}

	/**
	 * Get the Document ID.
	 */
	public String getDocumentId() {
		return this.documentId;
	}

	/**
	 * Set the setInternationalphone.
	 */
	public void setInternationalphone(String intlphone) {
		this.intlphone=intlphone;
	}

	/**
	 * Set the setInternalphone.
	 */
	public void setInternalphone(String intphone) {
		this.intphone=intphone;
	}

	/**
	 * Set the FOptionalInvitees.
	 */
	public void setFOptionalInvitees(String[] optionalInvitees) {
		this.fullOptionalInvitees=optionalInvitees;
	}

	/**
	 * Set the FRequiredInvitees.
	 */
	public void setFRequiredInvitees(String[] requiredInvitees) {
		this.fullRequiredInvitees=requiredInvitees;
	}

	/**
	 * Set the setOptionalInvitees.
	 */
	public void setOptionalInvitees(String[] optionalInvitees) {
		this.optionalInvitees=optionalInvitees;
	}

	/**
	 * Set the setRequiredInvitees.
	 */
	public void setRequiredInvitees(String[] requiredInvitees) {
		this.requiredInvitees=requiredInvitees;
	}

	/**
	 * Set the location.
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Set the meeting URL.
	 */
	public void setMeetingURL(String meetingURL) {
		this.meetingURL = meetingURL;
	}

	/**
	 * Set the participant
	 */
	public void setParticipant(String participant) {
		this.participant = participant;
	}

	/**
	 * Set the status.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Set the type.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get the type.
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Get the guid.
	 */
	public String getGuid() {
		return this.guid;
	}

	/**
	 * Set the guid.
	 */
	public void setGuid(String guid) {
		this.guid=guid;
	}

	/**
	 * Get the conference passcode.
	 */
	public String getConferencePasscode() {
		return this.conferencePasscode;
	}

	/**
	 * Set the conference Passcode.
	 */
	public void setConferencePasscode(String conferencePasscode) {
		this.conferencePasscode=conferencePasscode;
	}

	/**
	 * Get the conference phonenumber.
	 */
	public String getConfererencePhonenumber() {
		return this.conferencePhonenumber;
	}

	/**
	 * Set the conference Phonenumber.
	 */
	public void setConferencePhonenumber(String conferencePhonenumber) {
		this.conferencePhonenumber=conferencePhonenumber;
	}

	/**
	 * Get the calendar type (Notes, Outlook, etc).
	 */
	public String getCalendarType() {
		return this.calendarType;
	}

	/**
	 * Set the calendar type (Notes, Outlook, etc).
	 * @param calendarType
	 */
	public void setCalendarType(String calendarType) {
		this.calendarType=calendarType;
	}

	/**
	 * Return the calendar attributes.
	 * @return the attributes of this entry
	 */
	private XmlCEAttribs getCalendarAttribs() {
		// Builds the attribute set for the calendarentry element. Booleans become "true" or
		// "false", and times become decimal strings of the long value. description, the three
		// phone fields, duration and the invitee arrays are not among these attributes.
		XmlCEAttribs attribs = new XmlCEAttribs();
		attribs.put("calendartype", calendarType);
		attribs.put("confidential", confidential ? "true" : "false");
		attribs.put("markavailable", markavailable ? "true" : "false");
		attribs.put("isdraft", isdraft ? "true" : "false");
		attribs.put("isaccepted", isaccepted ? "true" : "false");
		attribs.put("canalarm", canalarm ? "true" : "false");
		attribs.put("subject", subject);
		attribs.put("location", location);
		attribs.put("bodyinfo", bodyInfo);
		attribs.put("chair", chair);
		attribs.put("participant", participant);
		attribs.put("starttime", Long.toString(startTime));
		attribs.put("endtime", Long.toString(endTime));
		attribs.put("guid", guid);
		attribs.put("status", status);
		attribs.put("type", type);
		attribs.put("conferencephonenumber", conferencePhonenumber);
		attribs.put("conferencepasscode", conferencePasscode);
		attribs.put("documentid", documentId);
		attribs.put("canRepeat", repeats ? "true" : "false");
		attribs.put("meetingURL", meetingURL );
		attribs.put("noticetype", noticetype );
		return attribs;
	}


	/**
	 * Writes the element tree through the generator. The calendarentry element opens first and
	 * closes last, with invitees and then attachments nested inside it. The method itself appends
	 * nothing to sb; it returns whatever sb holds after the generator calls.
	 */
	public String toXMLString(XmlCEGenerator generator, StringBuffer sb) {
		XmlCEAttribs atts;
		boolean started = false;

		// The attribute map is rebuilt from the current fields on every call, so the output
		// reflects the state at the time of the call.
		generator.addElement("calendarentry", getCalendarAttribs(), false);
		/* Need to add the invitees now */
		if ((requiredInvitees != null)&&(requiredInvitees.length > 0)){
			generator.addElement("invitees",false);
			started = true;
			for(int i=0; i < requiredInvitees.length; i++) {
				atts = new XmlCEAttribs();
				atts.put("id",requiredInvitees[i]);
				generator.addElement("requiredInvitees", atts, true);

			}
		}

		if ((optionalInvitees != null)&&(optionalInvitees.length > 0)){
			if (started==false) {
				generator.addElement("invitees",false);
				started=true;
			}
			for(int i=0; i < optionalInvitees.length; i++) {
				atts = new XmlCEAttribs();
				atts.put("id",optionalInvitees[i]);
				generator.addElement("optionalInvitees", atts, true);
			}
		}

		// Here started is set after the loop rather than inside the check, but it ends up true
		// whenever this array is non-empty, the same as in the other branches.
		if ((fullRequiredInvitees != null)&&(fullRequiredInvitees.length > 0)){
			if (started==false) {
				generator.addElement("invitees",false);
			}
			for(int i=0; i < fullRequiredInvitees.length; i++) {
				atts = new XmlCEAttribs();
				atts.put("id",fullRequiredInvitees[i]);
				generator.addElement("fullRequiredInvitees", atts, true);
			}
			started=true;
		}

		if ((fullOptionalInvitees != null)&&(fullOptionalInvitees.length > 0)){
			if (started==false) {
				generator.addElement("invitees",false);
				started=true;
			}
			for(int i=0; i < fullOptionalInvitees.length; i++) {
				atts = new XmlCEAttribs();
				atts.put("id",fullOptionalInvitees[i]);
				generator.addElement("fullOptionalInvitees", atts, true);
			}
		}

		// The wrapper is closed only when some invitee array opened it, so no invitees element
		// appears when all four arrays are null or empty.
		if (started) generator.endElement("invitees");

		if ((attachedFileHashtable != null)&&(attachedFileHashtable.size() > 0)){
			generator.addElement("attachments",false);
			// Hashtable iteration order is not insertion order, so the order of the attachedfile
			// elements is not fixed.
			for(Map.Entry<String,String> e : attachedFileHashtable.entrySet()) {
				atts = new XmlCEAttribs();
				String key = e.getKey();
				String value = e.getValue();
				atts.put("name",key);
				atts.put("size",value);
				generator.addElement("attachedfile", atts, true);
			}
			generator.endElement("attachments");
		}

		generator.endElement("calendarentry");
		return sb.toString();
	}

	public boolean equals(Object object) {
		// Same GUID.
		CalendarEntry theOne = (CalendarEntry) object;
		// Only the guid decides equality; other fields are ignored. The cast has no type check, so
		// a non-CalendarEntry argument raises ClassCastException. A null argument, or a null guid
		// on this entry, raises NullPointerException.
		return(this.getGuid().equals(theOne.getGuid()));
	}

	/**
	 * Hash code depends only on the GUID, matching equals.
	 */
	public int hashCode() {
		// Hashing on the guid alone keeps equal entries in the same hash bucket. A null guid
		// hashes to 0.
		return (guid == null) ? 0 : guid.hashCode();
	}

	/**
	 * Simple comparison comparing starttime. If start times are equal then compare by subject if subjects equal then compare by GUID
	 * @param object
	 * @return
	 */
	public int compareTo(CalendarEntry object) {
		long comparison;

		// Matching guids return 0 before the times are compared, which keeps the ordering
		// consistent with equals.
		if(this.getGuid().equals(object.getGuid())) return 0;
		// Only the sign of the difference is used. For example, start times 1000 and 4000 give
		// -3000, which becomes -1 at the end.
		comparison = this.getStartTime() - object.getStartTime(); 
		if(comparison == 0) {
			// Subjects are compared ignoring case, so "Lunch" and "lunch" tie and fall through to
			// the guid.
			comparison = this.getSubject().compareToIgnoreCase(object.getSubject());
			if(comparison == 0){
				// This returns String.compareTo's raw value rather than a clamped ±1, so callers
				// should test only the sign. By this point the guids differ, so the value is never
				// 0.
				return (this.getGuid().compareTo(object.getGuid()));
			}
		}
		// Clamps the time or subject difference to 1 or -1. Returning the long difference directly
		// could overflow when it is cast to int.
		return (comparison > 0 ? 1 : -1);
	}

	/**
	 * @return confidential boolean flag
	 */
	public boolean isConfidential() {
		return confidential;
	}

	/**
	 * @param confidential boolean flag
	 */
	public void setConfidential(boolean confidential) {
		this.confidential = confidential;
	}
	

}
