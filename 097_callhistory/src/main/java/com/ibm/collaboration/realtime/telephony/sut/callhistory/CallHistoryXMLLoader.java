/*
 * Reads the saved call history XML with a SAX parser, using this object as the handler, and builds
 * a list of CallLog entries from it. startElement creates a fresh list on the callhistory element,
 * appends one entry per call element, and attaches each participant element to the most recently
 * added call, resolving the person through the community and people services. After a successful
 * parse, entries older than the configured number of days are dropped. The _changedData flag
 * records whether community validation, contact resolution or expiry altered what was read.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.CallLogImpl;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.DateUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class CallHistoryXMLLoader extends DefaultHandler implements CallHistoryConstants {
	/**
	 * Entries in document order; null until a callhistory start tag has been parsed.
	 */
	private List<CallLog> _callLogs;
	/**
	 * Becomes true when a participant's community is replaced, when a preferred contact id differs
	 * from the stored one, or when expired entries are removed.
	 */
	private boolean _changedData;

	public CallHistoryXMLLoader() {
	}

	/**
	 * Loads callhistory.xml from the storage folder if it exists; a missing or unreadable file is
	 * ignored and leaves the current result of getCallLogs untouched.
	 */
	public void parseList() {
		File storageFolder = CallHistoryStorage.getStorageFolder();
		File callHistoryFile = new File(storageFolder, "callhistory.xml");
		if (callHistoryFile.exists()) {
			try {
				InputStream in = new FileInputStream(callHistoryFile);
				try {
					parseList(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Clears any earlier result and parses with this object as handler. Any exception, including
	 * malformed XML, is logged at WARNING and leaves whatever list was built before the failure,
	 * without the expiry step.
	 */
	public void parseList(InputStream inStream) {
		_callLogs = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();

			factory.setNamespaceAware(true);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser parser = factory.newSAXParser();
			parser.parse(inStream, this);
			// Reached only after the parse completes without throwing.
			removeExpired();
		} catch (Exception e) {
			Logger logger = CallHistoryActivator.getLogger();
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	public List<CallLog> getCallLogs() {
		return _callLogs;
	}

	/**
	 * Check whether the data read from the stream has been changed because of
	 * community validation etc.
	 * 
	 * @return true if data has been changed
	 */
	boolean isChangedData() {
		return _changedData;
	}

	/**
	 * Dispatches on the qualified element name; any other element is passed to the super
	 * implementation only.
	 */
	@Override
	public void startElement(String uri, String localName, String qname,
			Attributes attributes) throws SAXException {
		if (qname.equals("callhistory")) {
			_callLogs = new ArrayList<CallLog>();
		} else if ((qname.equals("call"))) {
			String id = attributes.getValue("callId");

			// "date" attribute
			Date startTime = null;
			String startTimeStr = attributes.getValue("date");
			if (startTimeStr != null)
				startTime = DateUtil.parseDateString(startTimeStr.trim());

			// "start" attribute takes precedence over "date"
			String startTimeStr2 = attributes.getValue("start");
			if (startTimeStr2 != null)
				startTime = DateUtil.parseDateString(startTimeStr2.trim());

			// end is optional and stays null when absent.
			Date endTime = null;
			String endTimeStr = attributes.getValue("end");
			if (endTimeStr != null) {
				endTime = DateUtil.parseDateString(endTimeStr.trim());
			}

			// type is required: a missing attribute throws NullPointerException and a non-numeric
			// one throws NumberFormatException, which aborts the parse and is logged by parseList.
			int type = Integer
					.parseInt(attributes.getValue("type").trim());
			// Boolean.parseBoolean returns false for null, so a missing conference or expanded
			// attribute means false.
			boolean conference = Boolean.parseBoolean(attributes
					.getValue("conference"));
			boolean expanded = Boolean.parseBoolean(attributes
					.getValue("expanded"));

			CallLogImpl log = new CallLogImpl(id, startTime, endTime, type,
					conference, expanded);
			// Appended last, so the participant elements that follow attach to this entry through
			// the last index.
			_callLogs.add(log);
		} else if ((qname.equals("participant"))) {
			// A participant with an absent or blank userId is skipped entirely.
			String contactId = attributes.getValue("userId");
			if (contactId != null) {
				contactId = contactId.trim();
			}
			if (contactId != null && contactId.length() > 0) {
				// comm and ext are trimmed without null checks, so both must be present on any
				// participant that has a userId.
				String community = attributes.getValue("comm")
						.trim();
				boolean external = Boolean.parseBoolean(attributes.getValue(
						"ext").trim());

				// gwComm is optional; when it is present and non-empty, the preferred-contact
				// lookup is skipped.
				String commcontactid = attributes
						.getValue("gwComm");
				if (commcontactid != null) {
					commcontactid = commcontactid.trim();
				}

				// Validate that community still exists in Community list
				String validatedCommunity = validateCommunity(community);
				if (!validatedCommunity.equals(community)) {
					// Data in call history has changed, since community was
					// removed/edited
					_changedData = true;
				}

				// Lookup failures are logged, and a Person obtained before the failure is still
				// added below.
				Person participant = null;
				try {
					// Find preferred contact info if necessary
					if (commcontactid == null || commcontactid.length() == 0) {
						participant = TelephonyCoreUtil
								.getPersonForContact(contactId,
										validatedCommunity, external);
					}
					if (participant != null) {
						// If we were able to find the person, or the contactId
						// is a preferred contact id save the extra values
						external = participant.isExternal();

						if (!contactId.equals(participant.getContactId())) {
							// Data in call history has changed, since preferred
							// contact info was found
							_changedData = true;
						}
					} else {
						// Used when the preferred lookup was skipped or returned null; passes the
						// stored gateway id and external flag straight through.
						participant = PeopleUtil.getPerson(contactId,
								validatedCommunity, commcontactid, external);
					}
					// name holds the cached display text; for an external participant it becomes
					// the Telephone directory value only if it looks like a phone number and no
					// Telephone value exists yet.
					String phoneNumber = attributes
							.getValue("name");
					if (external && phoneNumber != null
							&& TelephonyUtil.isPhoneNumber(phoneNumber)) {
						DirectoryInfo directoryInfo = participant
								.getDirectoryInfo();
						if (directoryInfo == null) {
							directoryInfo = new DirectoryInfoImpl();
							directoryInfo.put("Telephone", phoneNumber);
							participant.setDirectoryInfo(directoryInfo);
						} else {
							if (!directoryInfo.hasKey("Telephone")) {
								directoryInfo.put("Telephone", phoneNumber);
							}
						}
					}

					// If we couldn't resolve the name for this person use the
					// cached value
					if (participant.getContactId().equals(
							participant.getDisplayName())) {
						// This also applies to internal participants and to names that are not
						// phone numbers.
						if (phoneNumber != null)
							participant.setDisplayName(phoneNumber);
					}

				} catch (Exception e) {
					Logger logger = CallHistoryActivator.getLogger();
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}

				// Always attaches to the latest call entry, so a participant must come after its
				// call in the document.
				if (participant != null)
					_callLogs.get(_callLogs.size() - 1)
							.addParticipant(participant);
			}
		}
		super.startElement(uri, localName, qname, attributes);
	}

	/**
	 * Validate a community still exists in the Community list. If the community
	 * is not found then the default community will be used
	 * 
	 * @param community
	 *            The community id to check
	 * @return The id of the community
	 */
	private String validateCommunity(String community) {
		// Starts from the input, so the id is returned unchanged when the service is unavailable,
		// the community is known, there is no default community, or a lookup throws. Example: an
		// id unknown to the service, or a null id, becomes the default community's id.
		String validatedCommunity = community;
		try {
			CommunityServiceInternal communityService = (CommunityServiceInternal) ServiceHub
					.getService(CommunityServiceInternal.SERVICE_TYPE);
			if (communityService != null) {
				if (community != null) {
					CommunityInternal communityInternal = communityService
							.getCommunityInternal(community);
					if (communityInternal == null) {
						// Community was not found
						CommunityInternal defaultCommunity = communityService
								.getDefaultCommunityInternal();
						if (defaultCommunity != null) {
							validatedCommunity = defaultCommunity.getId();
						}
					}
				} else {
					CommunityInternal defaultCommunity = communityService
							.getDefaultCommunityInternal();
					if (defaultCommunity != null) {
						validatedCommunity = defaultCommunity.getId();
					}
				}
			}
		} catch (Exception e) {
			// Don't do anything
		}
		return validatedCommunity;
	}

	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000.
	 */
	static final long DAY_OFFSET = 86400000l;

	private void removeExpired() {
		if (_callLogs == null)
			return;
		// A negative setting disables expiry; zero expires every entry started before now.
		int maximumDays = CallHistoryActivator.getDefault().getMaximumDays();
		if (maximumDays < 0) {
			return;
		}
		Date now = new Date();
		// maximumDays is widened to long by the multiplication. Example: 30 days gives a cutoff 30
		// × 86400000 = 2,592,000,000 ms before now.
		long dayTime = now.getTime() - maximumDays * DAY_OFFSET;
		Date expireDate = new Date(dayTime);
		@SuppressWarnings("unused")
		CallLog callLog = null;
		// Expired entries are collected first and removed afterwards, because removing from
		// _callLogs inside its for-each loop would throw ConcurrentModificationException.
		List<CallLog> list = new ArrayList<CallLog>();
		for (CallLog log : _callLogs) {
			if (isExpired(log, expireDate)) {
				list.add(log);
			}
		}
		if (list.isEmpty())
			return;
		// Set only when at least one entry is actually removed.
		_changedData = true;
		for (Iterator<CallLog> iter = list.iterator(); iter.hasNext();) {
			_callLogs.remove(iter.next());
		}
	}

	private boolean isExpired(CallLog log, Date expireDate) {
		// Before is strict, so an entry that started exactly at the cutoff is kept.
		return (log.getStartTime().before(expireDate));
	}
}
