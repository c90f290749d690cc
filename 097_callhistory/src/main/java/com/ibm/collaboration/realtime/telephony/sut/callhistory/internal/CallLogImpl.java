/*
 * Holds one call-history record: an id, the participants, start and end times, a type flag value,
 * and conference and expanded flags. Every constructor reaches the six-argument one, which creates
 * the empty participant list. Each participant then goes through addParticipant, which skips
 * persons PeopleUtil.isMe accepts and may attach a phone number to the person's directory info.
 * The phone number and company lookups read that directory info before falling back to the contact
 * store. createElement writes the record as a call element with one participant child per person,
 * and getTypeImage picks an icon from the type flags and a user preference.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryConstants;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLogManager;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.ui.ImageMgr;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CallLogImpl implements CallLog, CallHistoryConstants {
    /**
     * Icon paths for the default set that getTypeImage uses when unanswered calls are not shown;
     * the _RTL variants swap the incoming and outgoing arrows for right-to-left orientation.
     */
    public static final String IMAGE_DECLINED = "images/Declined_Call_14x14.png"; //$NON-NLS-1$
    public static final String IMAGE_INCOMING = "images/oneUI/ST9_incoming.png"; //$NON-NLS-1$
    public static final String IMAGE_OUTGOING = "images/oneUI/ST9_outgoing.png"; //$NON-NLS-1$
    public static final String IMAGE_MISSED = "images/Missed_Call_14x14.png"; //$NON-NLS-1$
    public static final String IMAGE_INCOMING_RTL = "images/oneUI/ST9_outgoing.png"; //$NON-NLS-1$
    public static final String IMAGE_OUTGOING_RTL = "images/oneUI/ST9_incoming.png"; //$NON-NLS-1$
    public static final String IMAGE_MISSED_RTL = "images/Missed_Call_rtl_14x14.png"; //$NON-NLS-1$

    /**
     * Icon set used when the show-unanswered-calls preference is on; getTypeImage picks from it
     * regardless of orientation.
     */
    public static final String IMAGE_RECEIVED_12x12 = "images/oneUI/ST9_incoming.png"; //$NON-NLS-1$
    public static final String IMAGE_PLACED_12x12 = "images/PlacedCall_12x12.png"; //$NON-NLS-1$
    public static final String IMAGE_MISSED_12x12 = "images/MissedCall_12x12.png"; //$NON-NLS-1$
    public static final String IMAGE_UNANSWERED_12x12 = "images/UnansweredCall_12x12.png"; //$NON-NLS-1$

    private String _id;
    /**
     * Filled only through addParticipant, so it never holds a person that PeopleUtil.isMe accepts;
     * it may stay empty.
     */
    private List<Person> _participants;
    private Date _startTime;
    private Date _endTime;
    /**
     * Call type flag value that getTypeImage tests with CallLogManager.isOfType and that
     * createElement writes as a decimal number.
     */
    private int _type;
    private boolean _conference;
    private boolean _expanded = DEFAULT_EXPANDED;

    /**
     * Static and not final, so every instance shares it; constructors without an expanded argument
     * pass its current value.
     */
    private static boolean DEFAULT_EXPANDED = false;

    public CallLogImpl(String callId, Person participant, Date startTime, Date endTime, int type) {
        this(callId, participant, startTime, endTime, type, false, DEFAULT_EXPANDED);
    }

    public CallLogImpl(String callId, Person participant, Date startTime, Date endTime, int type, boolean conference) {
        this(callId, participant, startTime, endTime, type, conference, DEFAULT_EXPANDED);
    }

    /**
     * Unlike the other constructors, this one derives conference instead of taking it as an
     * argument. Conference is true when more than one participant remains after filtering: three
     * persons with one rejected by isMe leaves two, so true.
     */
    public CallLogImpl(String callId, Person[] participants, Date startTime, Date endTime, int type) {
        this(callId, startTime, endTime, type, false, false);

        for (int x = 0; x < participants.length; x++) {
            addParticipant(participants[x]);
        }

        _conference = _participants.size() > 1;
    }

    /**
     * If isMe rejects the single participant, the log has no participants, so createElement
     * returns null and getDisplayName returns null.
     */
    public CallLogImpl(String callId, Person participant, Date startTime, Date endTime, int type, boolean conference,
            boolean expanded) {
        this(callId, startTime, endTime, type, conference, expanded);
        addParticipant(participant);
    }

    public CallLogImpl(String callId, Person[] participants, Date startTime, Date endTime, int type, boolean conference,
            boolean expanded) {
        this(callId, startTime, endTime, type, conference, expanded);

        for (int x = 0; x < participants.length; x++) {
            addParticipant(participants[x]);
        }
    }

    /**
     * Base constructor that every other one reaches; it adds no participants, so the list stays
     * empty until addParticipant is called.
     */
    public CallLogImpl(String callId, Date startTime, Date endTime, int type, boolean conference, boolean expanded) {
        _id = callId;
        _participants = new ArrayList<Person>();
        _startTime = startTime;
        _endTime = endTime;
        _type = type;
        _conference = conference;
        _expanded = expanded;
    }

    /**
     * {@inheritDoc}
     */
    public Element createElement(Document doc) {
        Element call = null;
        Attr attr = null;

        // A log without participants, or a call without a document, produces no element; the
        // caller gets null.
        if (!_participants.isEmpty() && doc != null) {
            call = doc.createElement("call"); //$NON-NLS-1$

            attr = doc.createAttribute("callId"); //$NON-NLS-1$
            call.setAttributeNode(attr);
            attr.setValue(getId());

            // add participants
            for (Person p : _participants) {
                call.appendChild(createElement(doc, p));
            }

            attr = doc.createAttribute("date"); //$NON-NLS-1$
            call.setAttributeNode(attr);
            // Both date and start hold the start time in DateUtil's form yyyy-MM-dd'T'HH:mm:ss
            // followed by a sign and an hh:mm offset; a null time becomes an empty value.
            attr.setValue(DateUtil.composeDateString(getStartTime()));

            attr = doc.createAttribute("start"); //$NON-NLS-1$
            call.setAttributeNode(attr);
            attr.setValue(DateUtil.composeDateString(getStartTime()));

            attr = doc.createAttribute("end"); //$NON-NLS-1$
            call.setAttributeNode(attr);
            attr.setValue(DateUtil.composeDateString(getEndTime()));

            attr = doc.createAttribute("type"); //$NON-NLS-1$
            call.setAttributeNode(attr);
            // Type is stored as its decimal integer, and the flags below as true or false.
            attr.setValue(String.valueOf(getType()));

            attr = doc.createAttribute("conference"); //$NON-NLS-1$
            call.setAttributeNode(attr);
            attr.setValue(String.valueOf(isConference()));

            attr = doc.createAttribute("expanded"); //$NON-NLS-1$
            call.setAttributeNode(attr);
            attr.setValue(String.valueOf(isExpanded()));
        }

        return call;
    }

    /**
     * {@inheritDoc}
     */
    public String getId() {
        return _id;
    }

    /**
     * {@inheritDoc}
     */
    public Date getStartTime() {
        return _startTime;
    }

    /**
     * {@inheritDoc}
     */
    public Date getEndTime() {
        return _endTime;
    }

    /**
     * {@inheritDoc}
     */
    public void setEndTime(Date endTime) {
        _endTime = endTime;
    }

    /**
     * {@inheritDoc}
     */
    public String getDisplayName() {
        // The count given to the conference label is one more than the number of stored
        // participants, so two stored participants give 3.
        if (isConference()) {
            // Create a label for a conference call
            return MessageFormat.format(Messages.label_conference_call, Integer.valueOf(_participants.size() + 1));
        }

        // Returning the participants display name
        if (_participants.size() > 0) {
            return _participants.get(0).getDisplayName();
        }

        // Reached only for a non-conference log with no participants.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getPhoneNumber() {
        // A conference call has no single number, so the empty string is returned.
        if (isConference()) {
            return ""; //$NON-NLS-1$
        }

        // A non-conference log needs at least one participant here; with an empty list, get(0)
        // throws IndexOutOfBoundsException.
        Person person = _participants.get(0);
        Contact contact = null;

        // check directory info first
        DirectoryInfo info = person.getDirectoryInfo();
        if (info != null) {
            // Once directory info exists, its Telephone entry is returned cast to String, whatever
            // it holds, and the contact id and contact store are not consulted.
            return (String) info.get("Telephone"); //$NON-NLS-1$
        }

        String phoneNo = person.getContactId();

        // A contact id that TelephonyCoreUtil.isPhoneNumber accepts is used directly, before any
        // contact store lookup.
        if (TelephonyCoreUtil.isPhoneNumber(phoneNo)) {
            return phoneNo;
        }

        // Next see if we can find the person in our contacts
        contact = ContactMgr.getInstance().getContact(person);

        if (contact != null) {
            // Only use the number when the contact has exactly one
            List<PhoneNumber> numbers = contact.getPhoneNumbers();
            if (numbers.size() == 1) {
                return numbers.get(0).getValue();
            }
        }

        // Empty string when no source gives a number, including a contact with zero or several
        // numbers.
        return ""; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public void addParticipant(Person participant) {
        // Persons that PeopleUtil.isMe accepts are dropped entirely: they are neither stored nor
        // given directory info.
        if (!PeopleUtil.isMe(participant)) {
            _participants.add(participant);

            // try to resolve phone number and add to directory info.
            String phoneNo = participant.getDisplayName();
            String contactId = null;

            // A number is resolved only for external-number contact ids. Otherwise contactId stays
            // null and nothing is added: a contact's directory info (its "Name" first) comes from
            // the directory lookup, which takes any info already set as the directory's.
            if (TelephonyCoreUtil.isExternalNumberContactId(participant.getContactId(), true)) {
                if (TelephonyCoreUtil.isPhoneNumber(participant.getContactId())) {
                    contactId = participant.getContactId();
                }

                // This check runs after the contact id check, so when both the contact id and the
                // display name are phone numbers, the display name is the one stored.
                if (TelephonyCoreUtil.isPhoneNumber(phoneNo)) {
                    contactId = phoneNo;
                }
            }

            DirectoryInfo info = participant.getDirectoryInfo();

            // Returning here leaves any existing directory info untouched.
            if (contactId == null) {
                return;
            } else if (info == null) {
                // no info, create Directory Info and add entry
                info = new DirectoryInfoImpl();
                info.put("Telephone", contactId); //$NON-NLS-1$
                participant.setDirectoryInfo(info);
            } else if (!info.hasKey("Telephone")) { //$NON-NLS-1$
                // add phone number only if it does not exist in directory info.
                info.put("Telephone", contactId); //$NON-NLS-1$
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public Person[] getParticipants() {
        // Each call returns a new array; an empty log gives a zero-length array rather than null.
        if (_participants.isEmpty()) {
            return new Person[0];
        }

        return _participants.toArray(new Person[_participants.size()]);
    }

    /**
     * {@inheritDoc}
     */
    public int getType() {
        return _type;
    }

    /**
     * {@inheritDoc}
     */
    public void setType(int type) {
        _type = type;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isConference() {
        return _conference;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isExternalNumber() {
        // Only a log with exactly one participant can count as external; an empty log or one with
        // several participants gives false.
        if (_participants.size() == 1) {
            return TelephonyCoreUtil.isExternalNumberContactId(_participants.get(0).getContactId(), true);
        }
        
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isExpanded() {
        return _expanded;
    }

    /**
     * {@inheritDoc}
     */
    public void setExpanded(boolean expanded) {
        this._expanded = expanded;
    }

    /**
     * {@inheritDoc}
     */
    public Image getTypeImage() {
        CallHistoryActivator activator = CallHistoryActivator.getDefault();
        // The preference is read on every call, so a changed setting takes effect the next time an
        // icon is requested.
        boolean bShowUnansweredCalls = activator.isShowUnansweredCalls();

        // Orientation affects only the default icon set in the else branch.
        boolean bRtlMode = Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT;

        // Type flags: 1 = in, 2 = declined, 4 = out, 8 = missed, 16 = unanswered
        if (bShowUnansweredCalls) {
            // Flags are tested in a fixed order, and the first one isOfType accepts decides the
            // icon; when none is accepted, null is returned.
            if (CallLogManager.isOfType(_type, CALL_TYPE_INCOMING)) {
                return getImage(IMAGE_RECEIVED_12x12);
            } else if (CallLogManager.isOfType(_type, CALL_TYPE_DECLINED)) {
                return getImage(IMAGE_DECLINED);
            } else if (CallLogManager.isOfType(_type, CALL_TYPE_OUTGOING)) {
                return getImage(IMAGE_PLACED_12x12);
            } else if (CallLogManager.isOfType(_type, CALL_TYPE_MISSED)) {
                return getImage(IMAGE_MISSED_12x12);
            } else if (CallLogManager.isOfType(_type, CALL_TYPE_UNANSWERED)) {
                return getImage(IMAGE_UNANSWERED_12x12);
            }
        } else {
            if (CallLogManager.isOfType(_type, CALL_TYPE_INCOMING)) {
                return getImage(bRtlMode ? IMAGE_INCOMING_RTL : IMAGE_INCOMING);
            } else if (CallLogManager.isOfType(_type, CALL_TYPE_DECLINED)) {
                return getImage(IMAGE_DECLINED);
            } else if (CallLogManager.isOfType(_type, CALL_TYPE_OUTGOING)) {
                return getImage(bRtlMode ? IMAGE_OUTGOING_RTL : IMAGE_OUTGOING);
            } else if (CallLogManager.isOfType(_type, CALL_TYPE_MISSED)) {
                return getImage(bRtlMode ? IMAGE_MISSED_RTL : IMAGE_MISSED);
            } else if (CallLogManager.isOfType(_type, CALL_TYPE_UNANSWERED)) {
                // In the default set, unanswered calls reuse the outgoing arrow.
                return getImage(bRtlMode ? IMAGE_OUTGOING_RTL : IMAGE_OUTGOING);
            }
        }

        return null;
    }

    /**
     * Uses the same lookup order as getPhoneNumber: directory info, whose Company entry is
     * returned if the info exists, then the contact store. Returns null when there are no
     * participants or no contact is found.
     */
    public String getCompany() {

        if (_participants.size() > 0) {
            Person person = _participants.get(0);

            // check directory info first
            DirectoryInfo info = person.getDirectoryInfo();
            if (info != null) {
                return (String) info.get("Company"); //$NON-NLS-1$
            }

            // Next see if appears in our contacts
            Contact contact = ContactMgr.getInstance().getContact(person);

            if (contact != null) {
                return contact.getCompany();
            }
        }
        return null;
    }

    private Image getImage(String img) {
        // Images are loaded through ImageMgr for the call history activator, using the relative
        // paths declared above.
        return ImageMgr.getInstance().getImage(CallHistoryActivator.getDefault(), img);
    }

    /**
     * Builds one participant child with userId, name, ext (true or false from isExternal), comm
     * and gwComm; doc must be non-null, which the public createElement checks before calling.
     */
    private Element createElement(Document doc, Person participant) {
        Element p = null;
        Attr attr = null;

        p = doc.createElement("participant"); //$NON-NLS-1$

        attr = doc.createAttribute("userId"); //$NON-NLS-1$
        p.setAttributeNode(attr);
        attr.setValue(participant.getContactId());

        attr = doc.createAttribute("name"); //$NON-NLS-1$
        p.setAttributeNode(attr);
        attr.setValue(participant.getDisplayName());

        attr = doc.createAttribute("ext"); //$NON-NLS-1$
        p.setAttributeNode(attr);
        attr.setValue(String.valueOf(participant.isExternal()));

        attr = doc.createAttribute("comm"); //$NON-NLS-1$
        p.setAttributeNode(attr);
        attr.setValue(participant.getCommunityId());

        attr = doc.createAttribute("gwComm"); //$NON-NLS-1$
        p.setAttributeNode(attr);
        attr.setValue(participant.getGatewayCommunity());

        return p;
    }
}
