/*
 * Static helpers for people in a realtime collaboration client: they map numeric presence codes to
 * strings, messages and status images, decide who can be chatted with or sent offline messages,
 * and build keys, file names and tidied contact IDs. Most lookups go through getPeopleService,
 * which fetches the people service from ServiceHub and returns null if that fails; the
 * getPerson-style wrappers call it directly. Incoming people from presence or meetings are
 * resolved through the cache first, created if missing, and tagged with the INCOMING_PERSON data
 * flag. Display names can be synced with directory data, using a one-shot property listener when
 * that data has not loaded yet, and each change is posted as a PartnerDisplayNameChanged message
 * event.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.StatusImageKey;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class PeopleUtil {
	
	//Logger
	private static final Logger logger = Logger.getLogger(PeopleUtil.class.getPackage().getName());

	/** prefix used in contactID to indicate person is external, as well as userUID */
	private static final String EXTERNAL_USER_PREFIX = "@E ";
	/**
	 * Separates user ID from community ID in the keys built by getPersonKey.
	 */
	private static final String DOUBLE_COLON = "::";
	/**
	 * Prepended to a user ID by getDummyPerson, so the dummy person's ID differs from the real
	 * user's ID.
	 */
	public static final String DUMMY_PERSON_PREFIX = "$dummy$";

	/**
	 * Shared medium-length date formatter, used only by getLastChatString for chats more than four
	 * weeks old.
	 */
	private static DateFormat sdf = DateFormat.getDateInstance(DateFormat.MEDIUM);

	/**
	 * Method to return a string for presence status bit
	 */
	public static String convertToRtcStatus(int status) {
		// Codes 9 and any unlisted value fall through the switch and return null.
		String rtcStatus = null;
		switch (status) {
		case 0:
			rtcStatus = "offline";
			break;
		case 1:
			rtcStatus = "active";
			break;
		case 2:
			rtcStatus = "away";
			break;
		case 3:
			rtcStatus = "busy";
			break;
		case 4:
			rtcStatus = "idle";
			break;
		case 5:
			rtcStatus = "inMeeting";
			break;
		case 6:
			rtcStatus = "mobile active";
			break;
		case 7:
			rtcStatus = "mobile away";
			break;
		case 8:
			rtcStatus = "mobile busy";
			break;
		case 10:
			rtcStatus = "mobile meeting";
			break;
		}
		return rtcStatus;
	}
	/**
	 * Method to return an integer for status text
	 */

	public static int convertFromRtcStatus(String rtcStatus) {
		// Stays -1 for null or any unrecognised text; the recognised strings are the ones
		// convertToRtcStatus produces, so converting a code there and back gives the same code.
		int status = -1;
		if ("away".equals(rtcStatus)) status = 2;
		if ("mobile away".equals(rtcStatus)) status = 7;
		else if ("busy".equals(rtcStatus)) status = 3;
		else if ("mobile busy".equals(rtcStatus)) status = 8;
		else if ("offline".equals(rtcStatus)) status = 0;
		else if ("active".equals(rtcStatus)) status = 1;
		else if ("mobile active".equals(rtcStatus)) status = 6;
		else if ("idle".equals(rtcStatus)) status = 4;
		else if ("inMeeting".equals(rtcStatus)) status = 5;
		else if ("mobile meeting".equals(rtcStatus)) status = 10;
		return status;
	}

	/**
	 * Verifies if a person object is "available", including do not disturb.
	 * @param person - person object
	 * @return - true if person can chat, false otherwise.
	 */
	public static boolean canAcceptChatAllowDND(Person person) {
		// Same as canAcceptChat except that DND codes 3 and 8 are also accepted; 0 (offline) and 9
		// are not.
		boolean result = false;
		int status = person.getStatus();

		if (status == 1 ||
				status == 2 ||
				status == 4 ||
				status == 5 ||
				status == 7 ||
				status == 3 ||
				status == 8 ||
				status == 6 ||
				status == 10
		) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Verifies if a person object is "available".
	 * @param person - person object
	 * @return - true if person can chat, false otherwise.
	 */
	public static boolean canAcceptChat(Person person) {
		// Accepts the available, away, idle, in-meeting and mobile codes, but not offline (0), DND
		// (3, 8) or 9.
		if (person == null)  return false;
		
		boolean result = false;
		int status = person.getStatus();

		if (status == 1 ||
				status == 2 ||
				status == 4 ||
				status == 5 ||
				status == 7 ||
				status == 6 ||
				status == 10
		) {
			result = true;
		}
		return result;
	}
	
    public static boolean canOfflineMessage(Person person) {
		// The sender's community must be logged in before any offline message can be sent.
		if (!CommunityUtil.isCommunityLoggedIn(person.getCommunityId())) {
			return false;
		}
		
		// External users and the local user never get offline messages.
		if (person.isExternal() || isMe(person)) {
			return false;
		}

		// Offline messages are offered only when a live chat is refused, meaning the person is
		// offline or in do-not-disturb.
		if (isStatusOffline(person) || isStatusDND(person)) return true;
		
		return false;
	}
    
    public static boolean isStatusOffline(Person person) {
		boolean result = false;
		 if (person.getStatus() == 0) result = true;
		return result;
    }
    
    public static boolean isStatusDND(Person person) {
    	boolean result = false;
		 int status = person.getStatus();
		 // Both the desktop (3) and mobile (8) DND codes count.
		 if (status == 3 || status == 8 ) result = true;
		 return result;
	   }
    

	public static Image createImage(DirectoryInfo di) {
		Image image = null;
		try {
			// The "ImagePath" entry is treated as a local file path and turned into a file URL;
			// any failure is logged at INFO and null is returned.
			String imagePath = (String)di.get("ImagePath");

			if (imagePath != null) {
				File f = new File(imagePath);
				URL url = f.toURI().toURL();

				ImageDescriptor id = ImageDescriptor.createFromURL(url);
				image = id.createImage();
			}

		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.info_exCreatingImage, e);
		}
		return image;
	}

	/**
	 * @param group
	 * @param allPersonsInGroup - ignored
	 * @return - array of persons in group which are chattable
	 */
	public static PersonInternal[] getChattablePersons(Group group, boolean allPersonsInGroup) {
		// The boolean argument is not used; only the group's direct members are checked, and
		// external people are left out.
		Person[] groupPersons = group.getPersons();

		return getChattablePersons(groupPersons);
	}
	
	public static PersonInternal[] getChattablePersons(Person[] persons) {
		// Defaults to leaving external people out.
		return getChattablePersons(persons, true);
	}
	
	public static PersonInternal[] getChattablePersons(Group group) {
		Person[] groupPersons = null;
		
		// Nestable groups contribute members of their subgroups as well, unlike the two-argument
		// overload.
		if (group instanceof NestableGroup) {
			groupPersons = ((NestableGroup)group).getAllPersons();
		} else {
			groupPersons = group.getPersons();
		}

		return getChattablePersons(groupPersons, true);
	}

	public static PersonInternal[] getChattablePersons(Person[] persons, boolean noExternal) {
		// A null array gives an empty result rather than null.
		if (persons == null) return new PersonInternal[0];
		
		List l = new ArrayList(persons.length);

		for (int i = 0; i < persons.length; i++) {
			Person person = persons[i];
			if (canAcceptChat(person)) {
				if (noExternal) {
					if (!person.isExternal()) 
						l.add(person);
				} else {
					l.add(person);
				}
			}
		}
		// Each kept element must be a PersonInternal, or toArray throws ArrayStoreException.
		return (PersonInternal[]) l.toArray(new PersonInternal[l.size()]);
	}


	public static String getDisplayName(ContactInfo ci) {
		String displayName = null;
		// Falls back from display name to name to ID, so the result is null only when all three
		// are null.
		if (ci.getDisplayName() != null) {
			displayName = ci.getDisplayName();
		} else if (ci.getName() != null) {
			displayName = ci.getName();
		} else {
			displayName = ci.getId();
		}

		return displayName;

	}

	public static String[] getContactIds(Person[] persons) {
		String[] contactIds = null;

		if (persons != null) {
			// The result has one entry per person, in the same order; a null array gives an empty
			// array.
			contactIds = new String[persons.length];
			for (int i = 0; i < persons.length; i++) {
				contactIds[i] = persons[i].getContactId();
			}
		} else {
			contactIds = new String[0];
		}

		return contactIds;
	}

	/** 
	 * Uses the do not disturb message for DND statuses, the generic message otherwise.
	 */
	public static String getCannotAcceptChatMsg(Person person) {
		String msg = null;

		// DND codes 3 and 8 get the do-not-disturb text; every other status uses the generic text.
		if (3 == person.getStatus() ||
			8 == person.getStatus()) {

			// The display name is passed twice because the message pattern has two placeholders
			// for it.
			msg = Messages.bind(Messages.cannotOpenChatDnd1, 
				new String[]{
					person.getDisplayName(),
					person.getDisplayName()});
		} else {
			msg = getCannotAcceptChatMsg(person.getDisplayName());
		}

		return msg;
	}

	/** Generic statuses
	 * 
	 * @param displayName
	 */
	public static String getCannotAcceptChatMsg(String displayName) {
		String msg = Messages.bind(Messages.cannotOpenChatGeneric,
			new Object[]{
				displayName,
				displayName
			});
		return msg;
	}

	public static void cachePerson(Person person, boolean saveToDisk) {
		if (person == null) return;
		
		// If the service cannot be found, nothing is cached and nothing is saved.
		PeopleServiceInternal service = getPeopleService();
		if (service != null ) {
			// Caches in memory first, then writes to disk only on request.
			service.cachePerson(person);
			if (saveToDisk) {
				service.savePerson(person);
			}
		}
	}

	public static PersonInternal findPerson(String userId, String communityId) {
		PersonInternal person = null;

		PeopleServiceInternal service = getPeopleService();
		if (service != null ) {
			person = (PersonInternal)service.findPerson(userId, communityId);
		}

		return person;
	}	

	public static String findPersonDisplayName(String userId, String communityId) {
		String displayName = null;

		PeopleServiceInternal service = getPeopleService();
		if (service != null ) {
			displayName = service.findPersonDisplayName(userId, communityId);
		}

		return displayName;
	} 	
	

	public static boolean containsAlerts(PersonInternal person) {
		boolean retVal = false;
		// True only when the alerts vector exists and is non-empty.
		Vector v = person.getAlerts();

		if (v != null && v.size() > 0) {
			retVal = true;
		}
		return retVal;
	}

	public static String getPersonKey(String id, String communityId) {
		return getPersonKey(id, false, communityId);
	}

	public static String getPersonKey(String userUID, boolean external, String communityId) {
		String key = null;

		if (external) {
			key = EXTERNAL_USER_PREFIX + userUID + DOUBLE_COLON + communityId;
		} else {
			key = userUID + DOUBLE_COLON + communityId;
		}

		return key;
	}

	public static PeopleServiceInternal getPeopleService() {
		PeopleServiceInternal peopleService = null;

		try {
			// Returns null after logging at SEVERE when the hub cannot supply the service; callers
			// that test for null degrade quietly.
			peopleService = (PeopleServiceInternal)ServiceHub.getService(PeopleService.SERVICE_TYPE);
		} catch (ServiceException e) {
			if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, LogMessages.err_failedToLocatePeopleService, e);
		}

		return peopleService;
	}
	/**
	 * These wrappers call the service without a null check, so they need the people service to be
	 * available.
	 */
	public static PersonInternal getPerson(String userId, String communityId, boolean isExternal, boolean initContactId) {
		return (PersonInternal)getPeopleService().getPerson(userId, communityId, isExternal, initContactId);
	}

	public static PersonInternal getPerson(String userId, String communityId, boolean isExternal) {
		return (PersonInternal)getPeopleService().getPerson(userId, communityId, isExternal);
	}

	public static PersonInternal getPerson(String userId, String communityId, String communityName, boolean isExternal) {
		return (PersonInternal)getPeopleService().getPerson(userId, communityId, communityName, isExternal);
	}

	public static PersonInternal getPerson(String id, String communityId) {
		PersonInternal person = (PersonInternal)getPeopleService().getPerson(id, communityId);

		return person;
	}

	public static PersonInternal getPersonById(String id) {
		return (PersonInternal)getPeopleService().getPersonById(id);
	}

	public static PersonInternal getDummyPerson(String userId, String communityId, boolean isExternal) {
		// Example: userId "u1" looks up "$dummy$u1", a separate person from "u1" in the same
		// community.
		return (PersonInternal)getPeopleService().getPerson(new StringBuilder(
				DUMMY_PERSON_PREFIX)
					.append(userId).toString(), communityId, isExternal );
	}

	public static MessageEventContext getMessageEventContext(MessageEventCode eventCode, Person person, String sourceId) {
		// Copies the person's community, contact ID, UID, status and status text into a new
		// context tagged with the event code and source.
		MessageEventContext context = new MessageEventContext(eventCode);
		context.setCommunityId(person.getCommunityId());
		context.setPartnerId(person.getContactId());
		context.setPartnerUID(person.getId());
		context.setStatus(new Integer(person.getStatus()));
		context.setStatusText(person.getStatusMessage());
		context.setSourceId(sourceId);

		return context;
	}

	public static PersonInternal getLocalPerson() {
		return getLocalPerson(CommunityUtil.getDefaultCommunity());
	}

	public static boolean isMe(Person person) {
		boolean isMe = false;
		if (person != null) {
			// Compares IDs with the local user of the person's own community; false for null or
			// when that community has no local user.
			Person localPerson = PeopleUtil.getLocalPerson(person.getCommunityId());

			if (localPerson != null) {
				isMe = localPerson.getId().equals(person.getId());
			}
		}

		return isMe;
	}

	public static PersonInternal getLocalPerson(String communityId) {
		return getLocalPerson(CommunityUtil.getCommunity(communityId));
	}

	public static PersonInternal getLocalPerson(CommunityInternal community) {
		PersonInternal person = null;
		if (community != null) {
			// Null community or no local user ID gives null instead of a lookup.
			String localUserId = CommunityUtil.getLocalUserId(community);

			if (localUserId != null) {
				person = PeopleUtil.getPerson(localUserId, community.getId());
			}
		}
		return person;
	}

	public static String getLastChatString(Person person) {
		String result = null;

		long lastChat = person.getLastChatTime();
		// A last-chat time of 0 means no chat is recorded, and null is returned.
		if (lastChat == 0) {
			return result;
		}

		// Get msec from each and find the difference
		long lastchatCalc = System.currentTimeMillis() - lastChat;

		// convert lastchatCalc to minutes
		lastchatCalc = lastchatCalc / 1000;
		// lastchatCalc is now whole minutes; anything under one minute keeps the "one minute ago"
		// text.
		lastchatCalc = lastchatCalc / 60;
		result = Messages.lastChatOneMinAgo;

		if (lastchatCalc > 0) {
			// Need to use a MessageFormat because the order of the
			// replaceable strings changes by language, so does pluralization.
			MessageFormat mf = new MessageFormat(Messages.lastChatTimeAgo);
			// With limits {1, 2} the ChoiceFormat picks the singular text for values below 2 and
			// the plural for 2 and above.
			double[] chatTimeLimits = { 1, 2 };
			String[] chatTimeStrings = { Messages.lastChatMinuteAgo, Messages.lastChatMinutesAgo }; 

			ChoiceFormat chatTimeAgoForm = new ChoiceFormat(chatTimeLimits, chatTimeStrings);

			// lastChatNumber can be minutes, hours or days
			long lastChatNumber = lastchatCalc % 60;

			lastchatCalc = lastchatCalc / 60;

			if (lastchatCalc > 0) {

				String[] hChatTimeStrings = { Messages.lastChatHourAgo, Messages.lastChatHoursAgo }; 
				chatTimeAgoForm = new ChoiceFormat(chatTimeLimits, hChatTimeStrings);
				// Example: 90 minutes gives 1 hour and 0 days, so the result says 1 hour; the
				// leftover 30 minutes are dropped.
				lastChatNumber = lastchatCalc % 24;
			}

			lastchatCalc = lastchatCalc / 24;

			// i need days now
			if (lastchatCalc > 0) {
				// If it's more than a month, just return the date.
				if (lastchatCalc/7 > 4) {
					// use SDF to get the date
					return sdf.format(new Date(lastChat));
				} else {
					// Less than a month, return days
					String[] dChatTimeStrings = { Messages.lastChatDayAgo, Messages.lastChatDaysAgo }; 
					chatTimeAgoForm = new ChoiceFormat(chatTimeLimits, dChatTimeStrings);
					lastChatNumber = lastchatCalc;
				}
			}

			// At this point, if detail display is still needed, create
			// the details
			mf.setFormatByArgumentIndex(1, chatTimeAgoForm);
			result = mf.format(new Object[] { new Integer((int) lastChatNumber), 
					new Integer((int)lastChatNumber)  });
		}

		return result;
	}

	public static String getLocationString(Person person) {
		StringBuffer sb = new StringBuffer();
		// The person must be a PersonInternal with a non-null location.
		Location loc = ((PersonInternal)person).getLocation();

		// Blank parts are skipped and the rest are joined with ", "; for example city "X", no
		// state and country "Y" give "X, Y".
		if (loc.getCity() != null && loc.getCity().trim().length() > 0) {
			sb.append(loc.getCity());
		}

		if (loc.getState() != null && loc.getState().trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(loc.getState());
		}

		if (loc.getCountryName() != null && loc.getCountryName().trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(loc.getCountryName());
		}

		if (loc.getActualTimeZoneId() != null && loc.getActualTimeZoneId().trim().length() > 0) {
			// The time zone always goes on its own line, even when no place part was added.
			sb.append("\n");
			sb.append(Messages.hover_timezone);
			sb.append(" ");

			// The stored time zone ID is turned into the ICU zone's display name.
			sb.append(TimeZone.getTimeZone(loc.getActualTimeZoneId()).getDisplayName());
		}
		return sb.toString();
	}

	/** Calls out to PeopleService and gets the persons, or null if the service is unavailable
	 */
	public static Person[] getPersons() {
		PeopleServiceInternal peopleService = getPeopleService();

		if (peopleService != null) return peopleService.getPersons();
		else return null;
	}

	public static String getPersonFileName(Person person) {
		String fileName = null;

		if (person != null) {
			fileName = getPersonFileName(person.getContactId());
		}

		return fileName;
	}

	public static String getPersonFileName(String id) {
		// The ID must not be null; each file-name-invalid character is replaced one-for-one, so
		// "a/b:c" becomes "a_b_c".
		StringBuffer sb = new StringBuffer(id.length());

		for (int i = 0; i < id.length(); i++) {
			appendEscapedChar(sb, id.charAt(i));
		}

		return sb.toString();
	}

	/**
	 * Takes an array of person objects and returns a map keyed by community id
	 */
	public static Map<String, List<Person>> getPersonsByCommunity(Person[] persons) {
		Map<String, List<Person>> map = new HashMap<String, List<Person>>();
		// Groups people by community ID in input order; a null community ID is a valid HashMap key
		// and gets its own list.
		for (int i = 0; i < persons.length; i++) {
			Person p = persons[i];

			List<Person> val = map.get(p.getCommunityId());

			if (val == null) {
				// Each new list is sized to the full input length, the largest size it could
				// reach.
				val = new ArrayList<Person>(persons.length);
				map.put(p.getCommunityId(), val);
			}

			val.add(p);
		}

		return map;
	}

	public static String getStatusText(int status) {
		String statusText = null;

		switch (status) {
		case 0:
			statusText = Messages.offline;
			break;
		case 1:
		// Mobile codes share the text of their desktop counterparts; 4 (idle) also shows as away,
		// and unlisted codes return null.
		case 6:
			statusText = Messages.available;
			break;
		case 2:
		case 7:
			statusText = Messages.away;
			break;
		case 3:
		case 8:
			statusText = Messages.dnd;
			break;
		case 4:
			statusText = Messages.away;
			break;
		case 5:
		case 10:
			statusText = Messages.inMtg;
			break;
		case 9:
			statusText = Messages.connecting;
			break;
		}

		return statusText;
	}

    public static boolean isInternallyChattable(Person person) {
        boolean result = false;
        // Requires both a chattable status and an internal user.
        if ( PeopleUtil.canAcceptChat(person) && !person.isExternal() ) {
            result = true;
        }
        return result;
    }
    
    public static boolean isOnline(Person person) {
		if (person == null)  return false;
		
		boolean result = false;
		 int status = person.getStatus();
		 // Every code except 0, -1 and -2 counts as online, including DND, 9 and unlisted values.
		 if (status != 0 && status != -2 
				 && status != -1 ) 
			 result = true;
		return result;
	}
    
    public static boolean isStatusUnknown(Person person) {
		 boolean result = false;
		 if (person.getStatus() == -1) result = true;
		return result;
  }
    
    public static boolean isIncludeYourself(Person[] persons) {
		boolean result = false;
		for (int i = 0; i < persons.length; i++) {
			// Compares against the local user of the default community, not each person's own
			// community.
			if (persons[i].getId().equals(PeopleUtil.getLocalPerson().getId())) {
				result = true;
				break;
			}
		}
		return result;
  }

	/**
	 * Searches the capabilities to see if key = id found, and value = true.  Ignores the case of key
	 * and of the value.
	 * Returns true if value = 'true'
	 */
  public static boolean hasCapability(Person person, String id) {
  	boolean cap = false;
  	
  	if (person == null) return false;
  	
  	 // The person must be a PersonInternal with a non-null capabilities list.
  	 CapabilitiesList list = ((PersonInternal)person).getCapabilitiesList();
      
    Set<String> keys = list.getKeys();
    Iterator<String> it = keys.iterator();
    while (it.hasNext()) {
   	 String key = it.next();
   	 // The first key matching case-insensitively decides the result; "TRUE" and "true" both count,
   	 // and any other value, or no match, gives false.
   	 if (key.equalsIgnoreCase(id)) {
   		cap = "true".equalsIgnoreCase(list.getCapabilityByKey(key));
   		break;
   	 }
    }
    return cap;
  }
  
  public static Image getStatusImage(int status) {
		Image image = null;
		
		switch (status) {
			case 0:
				image = ImageCache.getImage(UiPlugin.getDefault(), 
						ImageCache.getOfflineStatusImage());
				break;
			case 1:
				image = ImageCache.getImage(UiPlugin.getDefault(), 
						ImageCache.getAvailableStatusImage());
				break;
			case 2:
			// Idle (4) uses the away image; 9 and unlisted codes return null.
			case 4:
				image = ImageCache.getImage(UiPlugin.getDefault(), 
						ImageCache.getAwayStatusImage());
				break;
			case 3:
				image = ImageCache.getImage(UiPlugin.getDefault(), 
						ImageCache.getDNDStatusImage());
				break;
			case 5:
				image = ImageCache.getImage(UiPlugin.getDefault(),
					ImageCache.getInMeetingStatusImage());
				break;
			case 6:
				image = ImageCache.getImage(UiPlugin.getDefault(), 
						ImageCache.IMAGE_STATUS_ACTIVE_MOBILE);
				break;
			case 7:
				image = ImageCache.getImage(UiPlugin.getDefault(), 
						ImageCache.IMAGE_STATUS_AWAY_MOBILE);
				break;
			case 8:
				image = ImageCache.getImage(UiPlugin.getDefault(), 
						ImageCache.IMAGE_STATUS_DND_MOBILE);
				break;
			case 10:
				image = ImageCache.getImage(UiPlugin.getDefault(), 
						ImageCache.IMAGE_STATUS_IN_MEETING_MOBILE);
				break;
		}
		return image;
	}
  
  /**
	 * Get the status image for the specified LiveName
	 * @param ln LiveName
	 * @return Image
	 */
	public static Image getStatusImage(LiveName ln) {
		Image image = null;
		// PersonInternal instances use their own StatusImageKey through ImageMgr and get null if
		// the key is missing; other LiveNames fall back to the numeric status.
		if(ln instanceof PersonInternal) {
			PersonInternal pi = (PersonInternal)ln;
			StatusImageKey key = pi.getStatusImgKey();
			if(key != null) {
				image = ImageMgr.getInstance().getStatusImage(key);
			}
		} else {
			image = PeopleUtil.getStatusImage(ln.getStatus());			
		}
		return image;
	}
  
  public static String getStatusImageUrl(int status) {
		try {
		String url = null;
		switch (status) {
			case 2:
			// Each case resolves a plugin-relative image path to a file URL string; codes 0, 9 and
			// unlisted ones return null.
			case 4:
				url = FileLocator.toFileURL(
						FileLocator.find(UiPlugin.getDefault().getBundle(), 
								new Path("/"+ImageCache.getAwayStatusImage()), null))
								.toString(); 
				break;
			case 1:
				url = FileLocator.toFileURL(
						FileLocator.find(UiPlugin.getDefault().getBundle(), 
								new Path("/"+ImageCache.getAvailableStatusImage()), null))
								.toString(); 
				break;
			case 3:
				url = FileLocator.toFileURL(
						FileLocator.find(UiPlugin.getDefault().getBundle(), 
								new Path("/"+ImageCache.getDNDStatusImage()), null))
								.toString(); 
				break;
			case 5: 
				url = FileLocator.toFileURL(
						FileLocator.find(UiPlugin.getDefault().getBundle(), 
								new Path("/"+ImageCache.getInMeetingStatusImage()), null))
								.toString(); 
				break;
			case 7: 
				url = FileLocator.toFileURL(
						FileLocator.find(UiPlugin.getDefault().getBundle(), 
								new Path("/"+ImageCache.IMAGE_STATUS_AWAY_MOBILE), null))
								.toString(); 
				break;
			case 6: 
				url = FileLocator.toFileURL(
						FileLocator.find(UiPlugin.getDefault().getBundle(), 
								new Path("/"+ImageCache.IMAGE_STATUS_ACTIVE_MOBILE), null))
								.toString(); 
				break;
			case 8: 
				url = FileLocator.toFileURL(
						FileLocator.find(UiPlugin.getDefault().getBundle(), 
								new Path("/"+ImageCache.IMAGE_STATUS_DND_MOBILE), null))
								.toString(); 
				break;
			case 10: 
				url = FileLocator.toFileURL(
						FileLocator.find(UiPlugin.getDefault().getBundle(), 
								new Path("/"+ImageCache.IMAGE_STATUS_IN_MEETING_MOBILE), null))
								.toString(); 
				break;
			}
		return url;
		} catch (Exception e) {
			return null;
		}
	}
  
    /**
	* Gets all the people in a community
	*/
	public static Person[] getPersonsInCommunity(String communityId) {
		return getPersonsInCommunity(communityId, false);
	}
	
	/**
	* Gets all the people in a community, optionally only the external ones
	*/
	public static Person[] getPersonsInCommunity(String communityId, boolean onlyExternal) {
		// A null community ID returns every person, which is null when the service is unavailable.
		if (communityId == null) return PeopleUtil.getPersons();
		
		PeopleServiceInternal ps = getPeopleService();
		
		if (ps != null) {
			Person[] persons = ps.getPersons();
			
			ArrayList l = new ArrayList();
			
			for (int i = 0; i < persons.length; i++) {
				Person p = persons[i];
				
				// Exact string comparison; people with no community ID are never included.
				if (p.getCommunityId() != null && p.getCommunityId().compareTo(communityId) == 0) {
					if (onlyExternal) {
						if (p.isExternal()) l.add(p);
					} else {
						l.add(p);
					}
				}
			}
			
			// Relies on every stored person being a PersonInternal, otherwise toArray throws
			// ArrayStoreException.
			Person[] persArr = (PersonInternal[]) l.toArray(new PersonInternal[l.size()]);
			
			return persArr;
		}
		
		// Reached only when the people service cannot be found.
		return null;
	}

    /**
	* Returns the replacement for a character that is not valid in file names,
	* or null if the character can be kept.
	*/
	public static String getReplacement(char c) {
		switch (c) {
			// Each of these characters becomes "_"; all others return null and are kept as they
			// are.
			case '/': return "_";
			case '\\': return "_";
			case '*': return "_";
			case ':': return "_";
			case '"': return "_";
			case '<': return "_";
			case '>': return "_";
			case '?': return "_";
			case '|': return "_";
			default: return null;
		}
	}
	
public static boolean personsShareCommunity(Person[] persons) {
	// An empty array counts as sharing a community and returns true.
	boolean sameCommunity = true;
	
	String community = null;
	
	for (int i = 0; i < persons.length; i++) {
		Person p = persons[i];
		
		if (i == 0) {
			// The first person's community, which may be null, is the reference each later person
			// is compared with.
			community = p.getCommunityId();
		}
		
		// Persons from same community, carry on...
		if (community == null ? p.getCommunityId() == null : community.equals(p.getCommunityId())) {
			continue;
		}
		else {
			sameCommunity = false;
			break;
		}
				
	}
	
	return sameCommunity;
	} 

public static PresentityKey[] getPresentityKeys(List<? extends PersonInternal> p) {
	// A null list gives an empty array; otherwise keys keep the list order.
	if (p == null) {
		return new PresentityKey[0];
	}

	List<PresentityKey> l = new ArrayList<PresentityKey>(p.size());

	for (PersonInternal pi : p) { l.add(pi.getPresentityKey()); }

	return l.toArray(new PresentityKey[l.size()]);
} 

public static String[] getUIds(Person[] persons) {
	String[] ids = null;

	if (persons != null) {
		// A null array gives an empty array rather than null.
		ids = new String[persons.length];
		for (int i = 0; i < persons.length; i++) {
			ids[i] = persons[i].getId();
		}
	} else {
		ids = new String[0];
	}

	return ids;
}

/**
 * Data key set to TRUE on people produced by initIncomingPerson and read back by isIncomingPerson.
 */
static final String INCOMING_PERSON = "incomingPerson";

/** Create a temp Person object that has the minimum necessary data for presence.
 * 
 * @param person - The incoming Person from Magic Carpet/Presence Service
 * @return PersonInternal 
 */
public static PersonInternal initIncomingPerson(com.ibm.collaboration.realtime.presence.person.Person person, 
		String communityId) {

	PresentityKey key = person.getKey();
	String displayName = person.getDisplayName();

	// Both public overloads just pull the key and display name from their own source and share the
	// private logic.
	return initIncomingPerson(key, displayName, communityId);
}

public static PersonInternal initIncomingPerson(MeetingParticipant person, 
		String communityId) {

	PresentityKey key = person.getKey();
	String displayName = person.getDisplayName();

	return initIncomingPerson(key, displayName, communityId);
}

private static PersonInternal initIncomingPerson(PresentityKey key, 
		String displayName, String communityId) {
	
	String uid = key.getId();
	boolean isExternal = key.isExternalUser();
	
	if (isExternal) {
		// External UIDs are lowercased before both the cache lookup and creation, so differently
		// cased forms of one external ID end up the same.
		uid = uid.toLowerCase();
	}
	
	String communityName = key.getCommunityName();
	
	//Look in cache first.
	PersonInternal person = PeopleUtil.findPerson(uid, communityId);
	
	if (person == null) { //Not in the cache. Create new person.
		person = PeopleUtil.getPerson(uid, communityId, communityName, isExternal);
	}
	
	//If this is occurs from an incoming message populate the display name.
	if (displayName != null && !"".equals(displayName)) {
		// The beautified contact ID is the default display name, so a match means no real name has
		// been set yet.
		String contactID = PeopleUtil.beautifyContactId(person.getContactId());
			
		//Only modify the displayName if it is still the beautified contact id
		if (person.getDisplayName().equalsIgnoreCase(contactID)){
			person.setDisplayName(displayName);
		}
	}
	
	//Tag this as an incoming Person pseudo-object. 
	if (person != null) {
		// Marks the person as incoming and copies the anonymous flag from the key each time it is
		// resolved.
		person.setData(INCOMING_PERSON, Boolean.TRUE);
		
		person.setIsAnonymous(key.isAnonymousUser());
	}
	return person;
}

public static final boolean isIncomingPerson(PersonInternal person) {
	boolean result = false;
	
	Boolean incP = (Boolean)person.getData(INCOMING_PERSON);
	// Absent data counts as false; the Boolean is unboxed only after the null check.
	if (incP != null && incP) result = true; 
	
	return result;
}

public static boolean alertWhenOnline(Person person) {
	boolean alert = false;
	for (Alert a : ((PersonInternal)person).getAlerts()) {
		// True as soon as any alert has event code 1; the person must be a PersonInternal whose
		// alerts collection is non-null.
		if (1 == a.getEvent()) {
			alert = true;
		break;
		}
	}
	return alert;
}

	/**
	 * Escape any invalid filename characters
	 * @param sb
	 * @param c The character to escape
	 */
	private static void appendEscapedChar(StringBuffer sb, char c) {
		// Uses getReplacement, so only the characters listed there are changed.
		String replacement = getReplacement(c);
		if (replacement != null) {
			sb.append(replacement);
		} else {
			sb.append(c);
		}
	}
	
	public static String beautifyContactId(String contactID){
		String retVal = contactID;
		
		if (contactID == null) {
			return null;
		}
		
		// Only IDs starting with "cn=" or "uid=" in any case are changed; any other ID is returned
		// as it is.
		if ((contactID.toLowerCase().indexOf("cn=")==0) || (contactID.toLowerCase().indexOf("uid=")==0)){
			StringTokenizer st = new StringTokenizer(contactID, "/,");
			StringBuffer buff = new StringBuffer();
		
			while (st.hasMoreTokens()){
				String token = st.nextToken();
				// Keeps the text after the first "=" in each "/" or ","-separated part and joins
				// the parts with "/", so "cn=a/ou=b,o=c" becomes "a/b/c".
				buff.append(token.substring(token.indexOf("=") + 1));
				if (st.hasMoreTokens()){
					buff.append("/");
				}
			}
			retVal = buff.toString();
		}
		return retVal;
	}
	
	public static void setPersonImageInLabel(Person person, final Label label, Point imageSize) {
		try {
			if (person != null 
					&& person.getDirectoryInfo() != null) {
				String imagePath = (String)person.getDirectoryInfo().get("ImagePath");
				
				if (imagePath != null) {
					if (imagePath.indexOf("http") != 0) {
						imagePath = "file:///"+imagePath;			
					}
					
					ImageDescriptor id = ImageDescriptor.createFromURL(new URL(imagePath));
	          		
		              if ( id != null ) {
		            	  Image img = id.createImage(false);

		      			// When a size is given, the image is drawn stretched into a new image of
		      			// that size, and the original is disposed once drawn.
		      			if (imageSize != null) {
		      				Image img2 = new Image(label.getDisplay(), imageSize.x, imageSize.y);
		      				GC gc = new GC(img2);
		      				Rectangle bounds = img.getBounds();
		      				gc.drawImage(img, 0, 0, bounds.width, bounds.height, 0, 0, imageSize.x, imageSize.y);
		      				
		      				gc.dispose();
		      				img.dispose();
		      				img = img2;
		      				
		      				label.setImage(img);
		      				
		      				// The label takes ownership of the image and disposes it when the
		      				// label itself is disposed.
		      				label.addDisposeListener(new DisposeListener() {
		      				  public void widgetDisposed(DisposeEvent e) {
		      					  ((Label)e.getSource()).getImage().dispose();
		      				  }
		      				 });
		      			} else {
		      				label.setImage(img);
		      				
		      				label.addDisposeListener(new DisposeListener() {
		      				  public void widgetDisposed(DisposeEvent e) {
		      					  ((Label)e.getSource()).getImage().dispose();
		      				  }
		      				 });
		      			}
		              }
				}
			}
		} catch (Exception e) {
			//no-op, don't care as we just won't set the label image
		}
	}
	
	public static String createContactId(String userUID) {
		return getPeopleService().createContactId(userUID);
	}
	
	public static String getPersonTypeFromContactId(String contactID){
		return getPeopleService().getPersonTypeFromContactId(contactID);
	}
	
	public static void resetExternalToInternal(Person person) {
		resetExternalToInternal(person, -1);
	}
	
	public static void resetExternalToInternal(final Person person, long resetDelayInMillis) {
		// Only external people whose contact ID looks like a mail address are candidates for the
		// reset.
		if (person.isExternal() && isMailAddress(person.getContactId())) {
			// only resync external state if the pref is set
			IPreferencesService prefs = Platform.getPreferencesService();
			// Off by default; the preference must be enabled for any reset to happen.
			boolean resetExternal = prefs.getBoolean("com.ibm.collaboration.realtime.people", "enableExternalToInternalPersonReset", false, null);
			
			if ( resetExternal ) {
				// A delay of -1 runs the reset at once on the calling thread; 0 or more schedules
				// a background system job, so even 0 runs asynchronously.
				if (resetDelayInMillis > -1) {
					// schedule the reset to happen after resetDelayInMillis milliseconds
					if (logger.isLoggable(Level.FINE)) 
						logger.fine(NLS.bind("Invoking resetExternalAttribute from job with resetDelay [{0}]", Long.valueOf(resetDelayInMillis)));
					
					final Job resetExtToInt = new Job("resetExternalToInternalJob") {
						public IStatus run(IProgressMonitor monitor) {
							getPeopleService().resetExternalAttribute(person, 0);
							return Status.OK_STATUS;
						}
					};
					
					// Marked as a system job so it is not shown to the user as a job.
					resetExtToInt.setSystem(true);
					resetExtToInt.schedule(resetDelayInMillis);
				} else {
					if (logger.isLoggable(Level.FINE)) 
						logger.fine("Invoking resetExternalAttribute without resetDelay");
					
					getPeopleService().resetExternalAttribute(person, 0);
				}
				
			} else {
				if (logger.isLoggable(Level.FINE)) 
					logger.fine("Pref enableExternalToInternalPersonReset is false");
			}
		}
	}
	
	public static boolean isMailAddress(String contactID) {
		boolean bMail = false;
		if (contactID != null) {
			contactID = contactID.trim();
			int pos = contactID.indexOf("@");
			// Needs at least one character before "@" and at least one after it, ignoring
			// surrounding whitespace; "a@b" is true, while "@b" and "a@" are false.
			if (pos > 0 && contactID.length() > pos+1) {
				bMail = true;
			}
		}
		return bMail;
	}
		
	public static boolean isAnonymous(Person person) {
		boolean retval = false;
		// Only PersonInternal carries the anonymous flag; other Person types are reported as not
		// anonymous.
		if (person instanceof PersonInternal) {
			PersonInternal pi = (PersonInternal) person;
			retval = pi.isAnonymous();
		}
		return retval;
	}
	
	/** Scale image to fit new dimensions
	 * 
	 * @param image - image to scale
	 * @param width - width to set to
	 * @param height - height to set to
	 * @return Image 
	 */
	public static Image scaleImage(Image image, final int width, final int height) {
		Image retVal = null;
		
		if (image == null || image.isDisposed()) return retVal;
		
		Rectangle bounds = image.getBounds();
		
		int drawW = 0, drawH = 0, placeX = 0, placeY = 0;
		
		try {
			// keep the aspect ratio and center the image along the shorter side
			if ( bounds.width > bounds.height ) {
				drawW = width;
				double ratio = (double) drawW / bounds.width;
				drawH = (int)(bounds.height * ratio);
				placeY = (height - drawH) / 2;
			} else {
				// Square images also take this branch, filling the full height.
				drawH = height;
				double ratio = (double) drawH / bounds.height;
				drawW = (int)(bounds.width * ratio);
				placeX = (width - drawW) / 2;
			}
			
			retVal = new Image(Display.getDefault(), width, height);
			// The uncovered margins get the QUICKFIND_TEXT_BACKGROUND color.
			retVal.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
			
			GC gc = new GC(retVal);
			gc.setInterpolation(SWT.HIGH);
			gc.drawImage(image, 0, 0, bounds.width, bounds.height, placeX, placeY, drawW, drawH);
			gc.dispose();
		} catch (Exception e) {
			// Any failure returns null, as do a null or disposed input.
			return null;
		}
		
		return retVal;
	}
	
	/**
	 * A single shared listener that reacts only to the first "directoryInfo" change on a person,
	 * syncs the name if it differs, and then removes itself from that person.
	 */
	private static PropertyChangeListener processDispalyNameListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("directoryInfo")) {
				Person p = (Person)evt.getSource();
				String curName = p.getDisplayName();
				
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Got directory info for person: "+curName);
				}
				
				if (p.getDirectoryInfo() != null) {
					String name = (String)p.getDirectoryInfo().get("Name");
					
					// The current name must not be null here, because compareTo is called on it.
					if (name != null && curName.compareTo(name) != 0) {
						//Then change the local display name to match Directory
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Current display name: "+curName+" does NOT match directory info display name: "+name);
						}
						
						updatePersonDisplayName(p, name, curName);
					}
				}
				// Removed even when no name change was needed, so each registration fires at most
				// once per person.
				p.removePropertyChangeListener(this);
			}
		}
	};
	
	public static void processPersonDisplayName(final Person person) {
		String curName = person.getDisplayName();
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Process person "+curName+" to set correct display name.");
		}
		
		//Make sure we have the latest from Directory on this person.
		PeopleUtil.getPeopleService().loadLocalPersonData(new Person[]{person});
		
		if (person.getDirectoryInfo() != null) {
			String name = (String)person.getDirectoryInfo().get("Name");
			
			// The display name is changed only when the directory name exists and differs exactly,
			// including case.
			if (name != null && curName.compareTo(name) != 0) {
				//Then change the local display name to match Directory
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Current display name: "+curName+" does NOT match directory info display name: "+name);
				}
				
				updatePersonDisplayName(person, name, curName);
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Person: "+curName+" has no person info - need to request it.");
			}
			
			// The listener is added before data is requested so that a directoryInfo change fired
			// during the load is not missed.
			person.addPropertyChangeListener(processDispalyNameListener);
			PeopleUtil.getPeopleService().loadPersonData(new Person[]{person});
		}
	}
	
	public static void updatePersonDisplayName(Person person, String newName, String oldName) {
		// The name is changed first, then an event with the person's UID, contact ID and old name
		// is posted so subscribers can update what they show.
		person.setDisplayName(newName);
		
		MessageEvent m = new MessageEvent(MessageEventConstants.PartnerDisplayNameChanged);
		m.setProperty("partnerUID", person.getId());
		m.setProperty("partnerID", person.getContactId());
		m.setProperty("oldDisplayName", oldName);
		
		MessageProcessor.getInstance().postMessageEvent(m);
	}
	
	public static final Person[] sortPersons(Person[] persons) {
		// Sorts a copy with PersonComparator and returns a new array, leaving the input array in
		// its original order.
		List l = new ArrayList();
		for (int i = 0; i < persons.length; i++) {
			l.add(persons[i]);
		}
		
		Collections.sort(l, PersonComparator.getInstance());
		return (Person[])l.toArray(new Person[l.size()]);
	}
	
}
