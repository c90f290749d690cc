package com.ibm.collaboration.realtime.calendar.notes;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;
import com.ibm.collaboration.realtime.calendar.common.utils.MeetingCheckSum;
import com.ibm.collaboration.realtime.calendar.common.utils.PhoneNumberAndPasscodeParser;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import lotus.domino.Database;
import lotus.domino.DateRange;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.RichTextItem;
import lotus.domino.Session;

/**
 * GetCalendarEmbedded - extract calendar from Notes mail file<br>.
 * Reads the calendar entries of the coming days from the Notes
 * mail database.
 *
 */
public class GetCalendarEmbedded {
    /** Default calendar range. */
    public static final int DEFAULT_CALENDAR_RANGE = 2;
    /** Minimum calendar range. */
    public static final int MIN_CALENDAR_RANGE = 1;
    /** Maximum calendar range. */
    public static final int MAX_CALENDAR_RANGE = 7;

    /** Notes session. */
    private static Session notesSession = null;
    /** Msecs per day. */
    private static final long msecsPerDay = 86400000;
    /** Number of days to grab. */
    private int range;
    /** participant. */
    private final String participantId;
    /** Last modification date of the mail database. */
    private Date lastModified;

    /** Authentication problem. */
    public static final int NOTES_ERR_WRONG_PASSWORD = 6408;
    /** ID file locked. */
    public static final int NOTES_ERR_ID_FILE_LOCKED = 6022;

    /** Logger to trace log. */
    private static final Logger logger = Logger.getLogger(GetCalendarEmbedded.class
            .getName());

    /**
     * Constructor - take participantId and time range for calendar range.
     * @param id participant id
     *
     * @param r Days to get
     */
    public GetCalendarEmbedded(String id, int r) {
        // Values outside 1..7, including 0 and negatives, fall back to 2 rather than being
        // clamped. For example, 8 becomes 2, not 7.
        this.participantId = id;
        range = r;
        if (range < MIN_CALENDAR_RANGE || range > MAX_CALENDAR_RANGE) {
            range = DEFAULT_CALENDAR_RANGE;
        }
    }

    /** Sync calendar events.
     *
     * @param lastSync timedate that indicates last syncd
     *
     * @return Set of new Events that were found
     *
     * @throws Exception Exception
     */
    public CalendarEntry[] syncCalendar(Date lastSync) throws Exception {
        // Stays null when the mail database is not open, when nothing changed since lastSync, or
        // when the view lookup gives no collection. Callers must tell this null apart from an
        // empty array, which means no entries in range.
        CalendarEntry[] events = null;

        Database db = null;

        try {
            // open notes
            final boolean opened = openNotesSession();

            if (!opened) {
                // Code 6 is also used for a locked ID file and for Notes errors while reading.
                throw new CalendarException("Db did not open", 6);
            }

            // open my mail db
            Database database = notesSession.getDbDirectory(null).openMailDatabase();
            db = database;

            // open mail db
            if (db != null && db.isOpen()) {

                logger.log(Level.FINE, "openMailDatabase successful");
                // any changes since last sync?
                final DateTime lastModTime = db.getLastModified();
                // Stored on every successful open, even when no re-read follows, so getLastMod
                // reflects the latest database modification.
                lastModified = lastModTime.toJavaDate();
                DateTime last = null;
                if (lastSync != null) {
                    last = notesSession.createDateTime(lastSync);
                }

                // Re-reads when there is no previous sync or when the database time differs from
                // lastSync in either direction.
                if (last == null || lastModTime.timeDifference(last) != 0) {
                    // last is "today"
                    final TimeZone tz = TimeZone.getDefault();
                    final GregorianCalendar cal = new GregorianCalendar(tz);
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                            .get(Calendar.DATE), 0, 0, 0); // clip to previous midnight

                    // move range into the future
                    final GregorianCalendar cal2 = new GregorianCalendar(tz);
                    cal2.setTime(cal.getTime());
                    // The range spans whole days from today's midnight. For example, range 2 ends
                    // at midnight two days later, covering today and tomorrow.
                    cal2.add(Calendar.DATE, range);

                    // set dateRange to be between the two
                    final DateRange dateRange = notesSession.createDateRange(cal.getTime(),
                            cal2.getTime());

                    final DocumentCollection docCollection = db.getView("($Calendar)")
                            .getAllDocumentsByKey(dateRange);
                    if (docCollection != null) {
                        events = processDocs(docCollection, dateRange);  
                      
                        // Recycled while the session is still open; the session is closed in the
                        // finally block below.
                        docCollection.recycle();
                    }

                    dateRange.recycle();
                }
            }
        } catch (NotesException ne) {
            logger.log(Level.WARNING, ne.getMessage(), ne);
            // All Notes errors while reading are reported as code 6, the same code as an unopened
            // database.
            throw new CalendarException(ne.getMessage(), 6);
        } finally {
            // The database must be recycled before closeNotesSession, which recycles and nulls the
            // session. The session is null here when openNotesSession failed.
            if (notesSession != null) {
                if (db != null) {
                    try {
                        db.recycle();
                        db = null;
                    } catch (NotesException e) {
                        if (logger.isLoggable(Level.WARNING)) {
                            logger.log(
                                Level.WARNING,
                                "NotesMining.mineCalendar, Exception "
                                        + "recycling DB: " + e.toString());
                        }
                    }
                }
            }
            // When opening failed, openNotesSession has already nulled the session and terminated
            // the thread. This call then does nothing, so the thread is terminated only once.
            this.closeNotesSession();
        }
        return events;
    }

    /**
     * Sift through documents and set dates.
     *
     * @param docs Calendar Docs from a Notes range collection
     * @param dateRange date range for calendar
     *
     * @return CalendarEntry[] parsed CalendarEntry objects
     *
     * @throws NotesException NotesException
     */
    private CalendarEntry[] processDocs(DocumentCollection docs, DateRange dateRange)
    throws NotesException {

        // Returned as an empty array, never null, when no document qualifies.
        CalendarEntry[] ces = new CalendarEntry[0];
        // Entries equal under CalendarEntry's equals and hashCode are kept once, and the result
        // order is not the view order.
        final HashSet returnedResults = new HashSet();
        // iterate the docs in this categorie
        Document doc = null;

        for (doc = docs.getFirstDocument(); doc != null; doc = docs.getNextDocument()) {

            // Is this a meeting or apppointment ??
            // AppointmentType may be blank for other notes
            // view entrys in 'my calendar/busy'
            final Vector apptType = doc.getItemValue("AppointmentType");
            // Documents with a missing or empty AppointmentType are skipped; only types "0" and
            // "3" go on.
            if (null != apptType && !apptType.isEmpty()) {
                final String t = (String) apptType.firstElement();

                if (!t.equals("0") // appointment
                        && !t.equals("3")) { // meeting - Reqd first
                    continue;
                }
            } else {
                continue;
            }

            // get list of start and end times for this doc
            final Vector startTimes = doc.getItemValue("StartDateTime");
            final Vector endTimes = doc.getItemValue("EndDateTime");

            // Start and end lists are paired by index, so a document whose lists differ in length
            // is skipped entirely.
            if (startTimes.size() == endTimes.size()) {
                final int times = startTimes.size();
                for (int j = 0; j < times; j++) {
                    try {
                        final DateTime startTime = (DateTime) startTimes.elementAt(j);
                        final DateTime endTime = (DateTime) endTimes.elementAt(j);
                        // The checks below keep an instance only when its start lies inside the
                        // range, both bounds included, and its end is not before the range start.
                        final long tdiff = endTime.timeDifference(startTime);

                        // double check to see if time veers outside of the
                        // range we want
                        // since time conversions sometimes puts a Calendar item
                        // into
                        // previous or next days
                        if (startTime.timeDifference(dateRange.getStartDateTime()) >= 0
                                && startTime.timeDifference(dateRange.getEndDateTime()) <= 0) {
                            if (endTime.timeDifference(dateRange.getStartDateTime()) >= 0) {
                                // check duration
                                if (tdiff * 1000 < msecsPerDay) {
                                    // Process the document
                                    final CalendarEntry ce = processDocument(participantId, doc,
                                            startTime.toJavaDate().getTime(),
                                            endTime.toJavaDate().getTime());
                                    // processDocument returns null for documents without APPTUNID.
                                    if (ce != null) {
                                        returnedResults.add(ce);
                                    }
                                }
                            }
                        } // start ends up in range, end day is in
                    } catch (NumberFormatException nfe) { }
                }
            } // every instance of a start time corresponds to endtime
        } // parse doc

        if (returnedResults.size() > 0) {
            // The size check matters. With an empty set, toArray into a one-slot array would
            // return that slot holding null instead of an empty array.
            ces = (CalendarEntry[]) returnedResults.toArray(new CalendarEntry[1]);
        }

        return ces;
    }

    /**
     *  Open New notes session via config object.
     *
     * @return  success
     *
     * @throws Exception throws exception
     */
    public boolean openNotesSession() throws Exception {
        // returnValue turns false only on the exception path, which always throws, so this method
        // returns true or throws and never returns false.
        boolean returnValue = true;

        // set up the Notes thread; it is terminated again when the session
        // could not be created or when the session is closed
        NotesThread.sinitThread();

        try {
            // The session is static, so all instances share it; opening and closing must not
            // interleave between instances.
            notesSession = NotesFactory.createSession();

        } catch (NotesException e) {
            returnValue = false;

            // Notes error 6408 maps to code 2, 6022 to code 6 and everything else to code 4.
            // NotesCalendarService.isValid reads codes 2 and 6 as usable and code 4 as not.
            if (e.id == NOTES_ERR_WRONG_PASSWORD) {
                throw new CalendarException(e.text + " id: " + e.id,
                        2, e);
            } else if (e.id == NOTES_ERR_ID_FILE_LOCKED) {
                throw new CalendarException(e.text + " id: " + e.id,
                        6, e);
            } else {
                throw new CalendarException(e.text + " id: " + e.id,
                        4, e);
            }
        } finally {
            // Each sinitThread is paired with exactly one stermThread, here on failure or in
            // closeNotesSession on success.
            if (!returnValue) {
                notesSession = null;
                NotesThread.stermThread();
            }
        }
        return returnValue;
    }

    /**
     * Close the Notes session and terminate the Notes thread.
     *
     * @return boolean success
     */
    public boolean closeNotesSession() {
        // Always returns true; a failed recycle is only logged.
        boolean success = true;

        // Does nothing when no session is open, so a second call does not terminate the thread
        // again.
        if (notesSession != null) {
            try {
                notesSession.recycle();

            } catch (NotesException e) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING,
                            "closeNotesSession: Exception recycling Notes session: " + e.toString());
                }
            } finally {
                // Done in finally so the thread is terminated even if recycle throws.
                notesSession = null;
                NotesThread.stermThread();
            }
        }
        return success;
    }

    /**
     * Process document.
     *
     * @param participant participant
     * @param doc The Notes doc to be processed
     * @param start Start date of meeting
     * @param end End date of meeting
     *
     * @return abbreviated CalendarEntry object
     *
     * @throws NotesException NotesException
     */
    private CalendarEntry processDocument(String participant,
            Document doc, long start, long end) throws NotesException {
        final CalendarEntry calendarEntry = new CalendarEntry();

        // use the note id as document id
        calendarEntry.setDocumentId(doc.getNoteID());

        // set it to added as default.
        calendarEntry.setStatus("added");

        // Defaults to "meeting"; only AppointmentType 0 becomes "appt". processDocs passes only
        // types 0 and 3.
        calendarEntry.setType("meeting");

        Vector itemVec = doc.getItemValue("AppointmentType");
        if (null != itemVec && !itemVec.isEmpty()) {
            final String t = (String) itemVec.firstElement();
            if (Integer.parseInt(t) == 0) {
                calendarEntry.setType("appt");
            }

        }

        // check confidential first
        boolean isConfidential = false;
        // Confidential only when the first value is the string "1". setConfidential is not called
        // at all when the item is missing or not a string.
        itemVec = doc.getItemValue("OrgConfidential");
        if (null != itemVec && !itemVec.isEmpty() && itemVec.firstElement() instanceof String) {
            final String t = (String) itemVec.firstElement();

            isConfidential = (t != null && t.equals("1"));
            calendarEntry.setConfidential(isConfidential);
        }

        // check the free time
        itemVec = doc.getItemValue("BookFreeTime");
        if (null != itemVec && !itemVec.isEmpty() && itemVec.firstElement() instanceof String) {
            final String freeTime = (String) itemVec.firstElement();
            calendarEntry.setMarkavailable(freeTime != null
                    && freeTime.equals("1"));
        }

        // check noticetype
        itemVec = doc.getItemValue("NoticeType");

        if (null != itemVec && !itemVec.isEmpty() && itemVec.firstElement() instanceof String) {
            final String notice = (String) itemVec.firstElement();
            if (notice != null) {
                calendarEntry.setNoticetype(notice);
            }
            // Accepted only for NoticeType "A".
            calendarEntry.setAccept(notice != null
                    && notice.equals("A"));
        }

        // check for alarm
        itemVec = doc.getItemValue("Alarms");

        if (null != itemVec && !itemVec.isEmpty() && itemVec.firstElement() instanceof String) {
            final String alarm = (String) itemVec.firstElement();
            calendarEntry.enableAlarm(alarm != null && alarm.equals("1"));
        }

        // Check draft status
        boolean isCalendar = calendarEntry.getType().equalsIgnoreCase("meeting");
        // A meeting counts as a draft only when PostedDate, $BusyPriority and $Ref are all missing
        // or empty. Appointments are never drafts.
        boolean haveBusyPriority = true;
        boolean havePostedDate = true;
        boolean haveRef = true;

        itemVec = doc.getItemValue("PostedDate");
        if (null == itemVec || itemVec.isEmpty()) {
            havePostedDate = false;
        }

        itemVec = doc.getItemValue("$BusyPriority");
        if (null == itemVec || itemVec.isEmpty()) {
            haveBusyPriority = false;
        }

        itemVec = doc.getItemValue("$Ref");
        if (null == itemVec || itemVec.isEmpty()) {
            haveRef = false;
        }

        boolean isDraft = false;
        if (isCalendar && !haveBusyPriority && !havePostedDate && !haveRef) {
            isDraft = true;
        }

        calendarEntry.setDraft(isDraft);
        calendarEntry.setParticipant(participant);
        // Times are epoch milliseconds taken from the matched start and end instance.
        calendarEntry.setStartTime(start);
        calendarEntry.setEndTime(end);

        // now we'll dig thru the doc looking for some fields by name
        boolean foundConferencePhoneAndPasscode = false;
        Item docItem = null;

        // The order matters. The switch maps index 0 to Location, 1 to Subject and 2 to Body, and
        // the first field whose parse finds both number and passcode sets the conference data.
        final String[] interestingFields = { "Location", "Subject", "Body" };
        final PhoneNumberAndPasscodeParser phoneParser = new PhoneNumberAndPasscodeParser();
        for (int i = 0; i < interestingFields.length; ++i) {
            String value = null;
            docItem = null;
            docItem = doc.getFirstItem(interestingFields[i]);
            if (null != docItem) {
                if (docItem instanceof RichTextItem) {
                    final RichTextItem richTextField = (RichTextItem) docItem;
                    value = richTextField.getUnformattedText();
                } else {
                    value = docItem.getText();
                }

                switch (i) {
                case 0:
                    // For confidential entries the location becomes "" and the subject "Private".
                    // The body is stored unmasked.
                    calendarEntry.setLocation((isConfidential ? "" : value));
                    break;

                case 1:
                    String subj = value;
                    if (isConfidential) {
                        subj = "Private";
                    }
                    calendarEntry.setSubject(subj);
                    break;

                case 2:
                    calendarEntry.setBodyInfo(value);
                    break;
                default:
                    // do nothing
                    break;
                }
                // Every present field is parsed, confidential or not, with one shared parser.
                final boolean foundNumberAndPasscode = phoneParser.parse(value);
                if (!foundConferencePhoneAndPasscode) {
                    foundConferencePhoneAndPasscode = foundNumberAndPasscode;
                    if (foundNumberAndPasscode) {
                        // Only the first phone number found is used.
                        calendarEntry.setConferencePhonenumber(phoneParser.getPhoneNumbers()[0]);
                        calendarEntry.setConferencePasscode(phoneParser.getPasscode());
                    }
                }
            }
        }

        if (!isConfidential && phoneParser.ifConfidential()) {
            // The parser only knows about confidentiality after
            // phoneParser.parse(value) has been called.
            isConfidential = true;
            calendarEntry.setSubject("Private");
            calendarEntry.setLocation("");
        }

        // Used when no single parse call reported both values. It then takes whatever number and
        // passcode the parser holds once both are known.
        if (!foundConferencePhoneAndPasscode && phoneParser.isPhoneNumberKnown() != 0
                && phoneParser.isPasscodeKnown() != 0) {
            calendarEntry.setConferencePhonenumber(phoneParser.getPhoneNumbers()[0]);
            calendarEntry.setConferencePasscode(phoneParser.getPasscode());
        }

        itemVec = doc.getItemValue("CHAIR");
        if (null != itemVec && !itemVec.isEmpty()) {
            String chair = (String) itemVec.firstElement();

            // Keeps the first token around double quotes. For example, "Name" <addr> gives Name.
            if (chair.indexOf('\"') != -1) {
                final StringTokenizer tok = new StringTokenizer(chair, "\"");
                // Strip the quotes.
                chair = tok.nextToken();
            }

            calendarEntry.setChair(chair);
        }

        itemVec = doc.getItemValue("ApptUNIDURL");
        if (null != itemVec && !itemVec.isEmpty()) {
            final String url = (String) itemVec.firstElement();
            calendarEntry.setMeetingURL(url);
        }

        // check for repeating here
        itemVec = doc.getItemValue("Repeats");
        if (null != itemVec && !itemVec.isEmpty() && itemVec.firstElement() instanceof String) {
            final String repeat = (String) itemVec.firstElement();
            calendarEntry.setRepeats(repeat != null && repeat.equals("1"));
        }

        // get a check sum for the doc
        itemVec = doc.getItemValue("APPTUNID");
        if (null != itemVec && !itemVec.isEmpty()) {
            // The checksum must follow the masking and phone steps above, since it uses the final
            // subject (possibly "Private") and conference data. Changing any of them changes the
            // guid.
            final long checksum = MeetingCheckSum.checkSum(start, end, calendarEntry.getSubject(),
                    calendarEntry.getConfererencePhonenumber(), calendarEntry.getConferencePasscode());

            // The guid is APPTUNID, then "?", then the checksum.
            calendarEntry.setGuid((String) itemVec.firstElement() + NotesCalendarService.CALENDAR_LOTUS_SEPERATOR
                    + checksum);

            // check the number of invitees
            final String[] requiredInvitees = getList(doc, "REQUIREDATTENDEES");

            // Invitees are stored only when required plus optional attendees number 1 to 124; 125
            // or more leaves them unset.
            int invCount = 0;
            if (null != requiredInvitees) {
                invCount += requiredInvitees.length;
            }

            final String[] optionalInvitees = getList(doc, "OPTIONALATTENDEES");
            if (optionalInvitees != null) {
                invCount += optionalInvitees.length;
            }

            // invitees are only stored for a limited number of attendees
            if (invCount > 0 && invCount < 125) {
                // store some information here about the guys who are expected
                // to
                // show up for this meeting
                calendarEntry.setRequiredInvitees(requiredInvitees);
                calendarEntry.setOptionalInvitees(optionalInvitees);

                // need to look up real names before checking in, so get the
                // recipients list from the document in order to do that
                final String[] recipients = getList(doc, "Recipients");

                // Without Recipients, the raw SendTo and CopyTo lists are used as full names.
                if (recipients == null) {
                    // still try and get invitees from the 'sendto' and 'copyto'
                    // fields
                    // if we can't get them from the recipients field
                    calendarEntry.setFRequiredInvitees(getList(doc, "SendTo"));
                    calendarEntry.setFOptionalInvitees(getList(doc, "CopyTo"));
                } else {

                    if (requiredInvitees != null) {
                        final String[] requiredInviteeFullnames = new String[requiredInvitees.length];
                        for (int i = 0; i < requiredInvitees.length; i++) {
                            // Starts from the stored id and is replaced by the first recipient
                            // whose beautified form equals it. For example, recipient CN=a/O=b
                            // matches invitee a/b.
                            requiredInviteeFullnames[i] = requiredInvitees[i];
                            for (int j = 0; j < recipients.length; j++) {
                                if (beautifyContactId(recipients[j]).equals(requiredInvitees[i])) {
                                    requiredInviteeFullnames[i] = recipients[j];
                                    break;
                                }
                            }
                        }
                        
                        calendarEntry.setFRequiredInvitees(requiredInviteeFullnames);
                    }
                    
                    if (optionalInvitees != null) {
                        final String[] optionalInviteeFullnames = new String[optionalInvitees.length];
                        for (int i = 0; i < optionalInvitees.length; i++) {
                            optionalInviteeFullnames[i] = optionalInvitees[i];
                            for (int j = 0; j < recipients.length; j++) {
                                if (beautifyContactId(recipients[j]).equals(optionalInvitees[i])) {
                                    optionalInviteeFullnames[i] = recipients[j];
                                    break;
                                }
                            }
                        }    
                        
                        calendarEntry.setFOptionalInvitees(optionalInviteeFullnames);
                    }
                }
            }

        } else {
            // Documents without APPTUNID are dropped; processDocs skips null results.
            return null; // let's discard certain entrys not intended for us.

        }

        return calendarEntry;
    }

    /**
     * @param doc      Notes doc
     * @param itemName name of item
     * @return String array
     * @throws NotesException NotesException
     */
    private String[] getList(Document doc, String itemName) throws NotesException {
        // Returns null, not an empty array, when the item is missing or empty.
        String[] values = null;
        Vector vec;
        vec = doc.getItemValue(itemName);
        if (null != vec && !vec.isEmpty()) {
            if (vec.size() > 0) {
                values = new String[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    values[i] = (String) vec.elementAt(i);
                }
            }
        }
        return values;
    }

    /**
     * Beautify the contact id.
     * CN=name/O=org/C=country => name/org/country
     * @param id id to beautify
     * @return contact address in a more human readable format
     *
     */
    private static String beautifyContactId(String id) {
        if (id == null) {
            return null;
        }
        // Only ids starting with cn= or uid=, in any case, are rewritten; all others come back
        // unchanged.
        if (id.toLowerCase().indexOf("cn=") != 0
                && id.toLowerCase().indexOf("uid=") != 0) {
            return id;
        }
        // Both '/' and ',' separate parts, and each part loses the text up to its first '='. For
        // example, CN=a/O=b/C=c gives a/b/c and uid=a,o=b gives a/b. A part without '=' is kept
        // whole.
        final StringTokenizer st = new StringTokenizer(id, "/,");
        final StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens()) {
            final String token = st.nextToken();
            sb.append(token.substring(token.indexOf("=") + 1));
            if (st.hasMoreTokens()) {
                sb.append("/");
            }
        }
        return sb.toString();
    }

    /**
     * Get last mod.
     *
     * @return date
     */
    public Date getLastMod() {
        return lastModified;
    }
}
