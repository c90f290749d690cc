/*
 * Helpers shared by the phonebook UI and its message listener. They move data between storage
 * Contacts and people Persons, whose directory info keeps a "Telephone" string of numbers
 * separated by "/". They also export selected table rows as vCard 2.1 text to the clipboard,
 * format and parse labelled numbers, and switch the SUT Lite activity that shows or hides the
 * phonebook UI. Table rows are read as DocumentSummary objects whose key is a ContactDocumentKey
 * holding the Contact, and several helpers read or update people in ContactsMgr's cache.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ContactDocumentKey;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.PhoneBookContentProvider;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneNumberControl;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.csi.types.DocumentSummary;
import com.ibm.csi.types.DocumentSummaryColumn;
import com.ibm.rcp.jface.viewers.CollectionContentProvider;
import com.ibm.rcp.swt.swidgets.table.STable;
import com.ibm.rcp.swt.swidgets.table.STableItem;
import com.ibm.rcp.swt.swidgets.table.STableRow;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

public class PhoneBookUtil {
	/**
	 * Separates several numbers inside a person's "Telephone" directory entry.
	 */
	private static final String PHONE_NUMBER_SEPERATOR = "/";

	/**
	 * Filled by MessageFormat with {0} the name, {1} the company and {2} the concatenated TEL
	 * lines built from the TEL template.
	 */
	static final String VCARD = "BEGIN:VCARD\r\n"
			+ "VERSION:2.1\r\n"
            + "N:{0}\r\n"
            + "ORG:{1}\r\n"
            + "{2}"
            + "END:VCARD\r\n";
	
	public static final String TEL_SEPERATOR = ":";
	
	/**
	 * One vCard phone line: {0} is the number's label, {1} its value plus any passcode.
	 */
	static final String TEL = "TEL;{0}:{1}\r\n";

	/**
	 * Eclipse activity id whose enabled state governs the SUT Lite phonebook and call history UI.
	 */
	private static final String SUT_LITE_ACTIVITY_ID = "com.ibm.sametime.sut.lite.ui";

	/**
	 * External contacts always take the first number in the list; others keep a non-blank existing
	 * value and fall back to the first number only when it is null or blank. The list needs at
	 * least one element whenever that first entry is read.
	 */
	protected static String appendPhoneBookNumbers(final String existingNumbers, final List numbers, boolean external) {
		String newNumbers = "";
		if(external)
			newNumbers = ( ( (PhoneNumber)numbers.get(0)).getValue());
		else
		    newNumbers = (existingNumbers != null && existingNumbers.trim().length() > 0) ? existingNumbers : ( ( (PhoneNumber)numbers.get(0)).getValue());
		return newNumbers;
	}
	
	public static void copyPerson(final Person destPerson, final Person srcPerson) {
		if (srcPerson != null) {
			destPerson.setDisplayName(srcPerson.getDisplayName());
			destPerson.setDirectoryInfo(srcPerson.getDirectoryInfo());
		}
	}

	/**
	 * Builds a new Contact with the source's alias, community, company, id, external flag and
	 * name, passing the source's phone number list straight to the setter.
	 */
	public static Contact cloneContact(final Contact contact) {
		final Contact cloneContact = new Contact();
		cloneContact.setCommunityAlias(contact.getCommunityAlias());
		cloneContact.setCommunityId(contact.getCommunityId());
		cloneContact.setCompany(contact.getCompany());
		cloneContact.setContactId(contact.getContactId());
		cloneContact.setIsExternal(contact.isExternal());
		cloneContact.setName(contact.getName());
		final List numbers = contact.getPhoneNumbers();
		cloneContact.setPhoneNumbers(numbers);
		
		return cloneContact;
	}
	
	/**
	 * A user-triggered call first tries ContactsMgr's cache; otherwise, or on a cache miss,
	 * TelephonyCoreUtil supplies the person, and a null person is returned as is. A contact counts
	 * as external from its flag or from an id in the external-number format.
	 */
	public static Person populatePersonFromContact(final Contact contact,boolean isUserTriggered) {
		String displayName = "";
		String numbers     = "";
		final String contactId   = contact.getContactId();
		final String communityId = contact.getCommunityId();
		final boolean isExternal = contact.isExternal() || TelephonyCoreUtil.isExternalNumberContactId(contact.getContactId());
	
		Person person = null;
		if(isUserTriggered)
		    person = ContactsMgr.getInstance().getPersonFromCache(contact);
	
		if(person == null)
		    person = TelephonyCoreUtil.getPersonForContact(contactId, communityId, isExternal);

		// Copy the contact's name, company and first number into the person's directory info
		if (person != null) {
			DirectoryInfo di = person.getDirectoryInfo();
			final List phoneNumbers = contact.getPhoneNumbers();
			if (di != null) {
				// The stored number is read first so a non-external person keeps it instead of
				// taking the contact's first number.
				numbers = (String) di.get("Telephone");
			} else {
				// A person without directory info gets a fresh one so the name, company and number
				// have somewhere to go.
				di = new DirectoryInfoImpl();
				person.setDirectoryInfo(di);
			}
			di.put("Name", contact.getName());
			di.put("Company", contact.getCompany());
			person.setDisplayName(contact.getName());
			numbers = PhoneBookUtil.appendPhoneBookNumbers(numbers, phoneNumbers, isExternal);
			
			// Only the first "/"-separated number is kept: "555/666" becomes "555"; a separator at
			// position 0 is left, because the index must be positive.
			if(numbers != null) {
				final int index = numbers.indexOf(PHONE_NUMBER_SEPERATOR);
				if(index > 0)
					numbers = numbers.substring(0,index);
			}
			di.put("Telephone", numbers);
		}
		return person;
	}
	

	/**
	 * Builds one vCard per selected row whose data is a DocumentSummary, sets the clipboard as
	 * plain text only when something was built, and returns the text, which is empty when nothing
	 * was exported.
	 */
	public static String copyToClipboard(final Display display, final STable table) {
		final STableItem[] items = table.getSelection();
		final StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			final Object data = ((STableRow) (Object) items[i]).getData();
			if (data instanceof DocumentSummary) {
				addContent(buffer, getContact(data));
			}
		}
		if (buffer.length() > 0) {
			final Clipboard clipboard = new Clipboard(display);
			try {
				clipboard.setContents(new Object[] { buffer.toString() },new Transfer[] { TextTransfer.getInstance() });
			} finally {
				// The SWT Clipboard holds a native resource, so it is disposed in finally even if
				// setting contents fails.
				clipboard.dispose();
			}
		}
		return buffer.toString();
	}

	/**
	 * Add the contact as a vCard to the buffer.
	 * 
	 * @param buffer The buffer to add the vCard to
	 * @param contact The contact to add
	 */
	protected static void addContent(final StringBuffer buffer, final Contact contact) {
		StringBuffer phones = new StringBuffer();
		final List phoneNumbers = contact.getPhoneNumbers();
		String number = null;
		for(Iterator it = phoneNumbers.iterator(); it.hasNext();) {
			PhoneNumber phone = (PhoneNumber) it.next();
			number = phone.getValue();
			// A passcode is joined with a comma, so label "Work", value "555" and passcode "12"
			// give the line "TEL;Work:555,12".
			if(phone.getPasscode() != null)
				number += "," + phone.getPasscode();

			phones.append(MessageFormat.format(TEL, new String[]{phone.getLabel(), number}));
		}
		String company = contact.getCompany();
		// A missing company becomes an empty ORG value.
		if(company == null)
			company = "";        
		buffer.append(MessageFormat.format(VCARD, new String[]{contact.getName(), company, phones.toString()}));
	}
	
	/**
	 * Drops every token equal to numberToRemove, ignoring case, from the person's "/"-separated
	 * Telephone entry, then re-caches the person and passes it to updatePersonInBLCache. For
	 * "555/666/555" removing "555", the entry becomes "666".
	 */
	public static void removeNumberInfoForPerson(final Person person, final String numberToRemove) {
		if (person != null) {
			DirectoryInfo di = person.getDirectoryInfo();
			if (di != null) {
				final String telephoneNumbers = (String) di.get("Telephone");
				final StringBuffer sb = new StringBuffer();
				StringTokenizer st = new StringTokenizer(telephoneNumbers, PHONE_NUMBER_SEPERATOR);
				while (st.hasMoreTokens()) {
					String phoneNumber = st.nextToken();
					if ( numberToRemove.equalsIgnoreCase(phoneNumber) == false )
						sb.append(phoneNumber + PHONE_NUMBER_SEPERATOR);
				}
				String number = sb.toString();
				// Each kept token was followed by a separator, so the last one is trimmed; if
				// nothing remains the entry becomes an empty string.
				if(number.endsWith(PHONE_NUMBER_SEPERATOR))
					number = number.substring(0,number.length()-1);
				di.put("Telephone", number);
				PeopleUtil.cachePerson(person,true);
				ContactsMgr.getInstance().updatePersonInBLCache(person);
			}
		}
	}

	/*
	 * Get the image from the plugin activator.
	 */
	public static Image getImage(final String key) {
		return PhoneBookActivator.getDefault().getImage(key);
	}

	public static boolean isInContactList(final Contact contact) {
		if(ContactsMgr.getInstance().getPersonFromCache(contact) != null)
			return true;
		return false;
	}
	
	/**
	 * Issues one removal per contact number against the cached person's Telephone entry; nothing
	 * happens when the person is not cached.
	 */
	public static void removeAllNumbers(final Contact contact) {
		final List list =  contact.getPhoneNumbers();
		
		Person p = ContactsMgr.getInstance().getPersonFromCache(contact);
		if (p != null) {
			for(int i=0;i<list.size();i++) {
				removeNumberInfoForPerson(p, ((PhoneNumber) list.get(i)).getValue());
			}
		}
	}

	/**
	 * Returns the column at the given index of a DocumentSummary row, or null for any other data.
	 */
	public static DocumentSummaryColumn getColumn(final Object data, final int column) {
		if (data instanceof DocumentSummary) {
			return (DocumentSummaryColumn) ((DocumentSummary) data).getColumns().get(column);
		}
		return null;
	}
	
	/**
	 * The document key must be a ContactDocumentKey; data that is not a DocumentSummary gives
	 * null.
	 */
	public static Contact getContact(final Object data) {
		if (data instanceof DocumentSummary) {
			return  ((ContactDocumentKey) ((DocumentSummary) data).getDocumentKey()).getContact();

		}
		return null;
	}
	
	public static String getColumnValue(final Object data, final int column) {
		if (data instanceof DocumentSummary) {
			return  ((DocumentSummaryColumn) ((DocumentSummary) data).getColumns().get(column)).getColumnValue();
		}
		return null;
	}
	
	/**
	 * Method for finding last duplicate label in list for multiple non-conference numbers
	 */
	public static int findLastMatchingLabel(final String label,final String number, final List phoneNumbers) {
		final Map map = new HashMap();
		for(final Iterator it = phoneNumbers.iterator();it.hasNext();) {
			final PhoneNumber pn1 = (PhoneNumber) it.next();
			if(pn1.getValue().equals(number))
				return -1;
			if(pn1.getLabel().startsWith(label) && pn1.getLabel().length() == (label.length() + 1))
				map.put(pn1.getLabel(), pn1);
		}
		
		if(map.size() <= 0)
			return 0;
		else {
			int index = 0;
			boolean found = true;
			while (found)  {
				index = index + 1;
				found = false;
				if((PhoneNumber) map.get(new StringBuilder(label).append(index).toString()) != null)
					found = true;
			}
			return index;    
		}    
	}

	/**
	 * An empty label falls back to PhoneNumberControl.defaultNumType, the automated-options label
	 * is shown as the conference label, and a trailing colon is dropped. SIP and H.323 return only
	 * the value plus a newline; other types use the localized formats, adding the passcode text
	 * and passcode when one is set. A null value is formatted as empty.
	 */
	public static String formatNumber(final PhoneNumber phoneNumber) {
		if (phoneNumber == null)
			return null;
		String numType = phoneNumber.getLabel();
		if (numType == null || numType.length() == 0)
			numType = PhoneNumberControl.defaultNumType;

		if ( numType.equalsIgnoreCase(Messages.numType_automated_options) )
		    numType = com.ibm.collaboration.realtime.telephony.core.strings.Messages.numtype_conf;

		if (numType.endsWith(":")) {
			numType = numType.substring(0, numType.length() - 1);
		}
		String number = phoneNumber.getValue();
		if (number == null)
			number = "";
		if(Messages.numType_sip.equals(numType) || Messages.numType_h323.equals(numType))
			return number + "\n";
		
		final String passcode = phoneNumber.getPasscode();
		if (passcode != null && passcode.length() > 0 && !numType.equalsIgnoreCase(Messages.numType_automated_options)) {
			return MessageFormat.format(Messages.format_conference_number, new String[] { numType, number, Messages.text_pc, passcode });

		} else
			return MessageFormat.format(Messages.format_number, new String[] { numType, number });
	}

	/**
	 * Splits at the first colon and trims both parts, so "Work: 555" gives label "Work" and value
	 * "555"; the input must contain a colon, since indexOf returns -1 otherwise and substring then
	 * throws.
	 */
	public static PhoneNumber populatePhoneNumber(String number) {
		PhoneNumber num=null;
		final int index = number.indexOf(PhoneBookUtil.TEL_SEPERATOR);
		String label = number.substring(0,index).trim();
		String value = number.substring(index+PhoneBookUtil.TEL_SEPERATOR.length()).trim();
		num = new PhoneNumber();
		num.setLabel(label);
		num.setValue(value);
		return num;
	}

	/**
	 * Measures with a GC on the phonebook window's shell and disposes it afterwards; on a runtime
	 * exception it assumes seven pixels per character, so "abc" gives 21.
	 */
	public static int getPixelLength(String literal) {
		try {
			GC gc = new GC(PhoneBookWindowEx.getWindow().getShell());
			try {
				return gc.textExtent(literal).x;
			} finally {
				gc.dispose();
			}
		} catch (RuntimeException e) {
			// Fall back to an estimate when the text can't be measured
			return literal.length() * 7;
		}
	}

	/**
	 * Unwraps the phonebook table viewer's CollectionContentProvider to its paged provider, so the
	 * phonebook window must already exist.
	 */
	public static PhoneBookContentProvider getPhoneBookContentProvider() {
		return (PhoneBookContentProvider) ((CollectionContentProvider) PhoneBookWindowEx.getWindow().getViewer().getTableViewer().getContentProvider()).getPagedContentProvider();
	}

	/**
	 * Prefers the local person for the telephony community's id, using the default local person
	 * when there is no telephony community or its id is empty.
	 */
	public static PersonInternal getTelephonyLocalPerson() {
		if( CommunityAdapter.getTelephonyCommunity() != null  ) {
			String commId = CommunityAdapter.getTelephonyCommunity().getId();
			if ( commId != null && commId.length() > 0 )
				return PeopleUtil.getLocalPerson(commId);
		}

		return PeopleUtil.getLocalPerson();
	}

	public static void copyContact(final Contact destContact, final Contact srcContact) {
		destContact.setName(srcContact.getName());
		destContact.setCompany(srcContact.getCompany());
		destContact.setContactId(srcContact.getContactId());
		destContact.setCommunityId(srcContact.getCommunityId());
		destContact.setIsExternal(srcContact.isExternal());
		destContact.setCommunityAlias(srcContact.getCommunityAlias());
		destContact.setPhoneNumbers(srcContact.getPhoneNumbers());
	}

	/**
	 * True only for a non-blank string equal to one of the localized placeholder texts for a
	 * number, SIP or H.323 field.
	 */
	public static boolean isHint(String number) {
		if(number != null && number.trim().length() > 0)
			return Messages.text_number.equals(number) 
				|| Messages.text_SIP_address.equals(number) 
				|| Messages.text_H323_address.equals(number);
		else
		    return false;
	}

	private static final String CALL = "images/Call_18x18.png";
	private static final String HEADSET = "images/Headset_16x16.png";
	
	/**
	 * The headset icon is used only when full SUT is off and the default audio provider is an
	 * internal conferencing provider; every other case gets the call icon.
	 */
	public static Image getCallImage() {
		if(PlatformUtil.isSutEnabled()) {
			return getImage(CALL);
		} else {
			String defaultAudioProviderId = ServiceProviderUtil.getAudioServiceProviderId(null);
			if(ServiceProviderUtil.isInternalConferencingProvider(defaultAudioProviderId)) {
				return getImage(HEADSET);
			} else {
				return getImage(CALL);
			}
		}
	}

	/**
	 * Called when SUT Lite is enabled. Unless full SUT is enabled,
	 * initializes the phonebook and displays the phonebook and call history UI.
	 */
	
	static void handleSutLiteEnabled() {
		
		if( PlatformUtil.isSutEnabled() == false ) {
			// Initialization happens only on this enable path, before the activity switch is
			// queued.
			PhoneBookActivator.getDefault().initialize();
			boolean hidden = false;
			hideOrDisplayPhonebook(hidden);
			Logger logger = PhoneBookActivator.getDefault().getLogger();
			if( logger.isLoggable(Level.FINE) ) {
				logger.fine( "PHONEBOOK: Enabling phonebook for SUT Lite and displaying phonebook and call history UI" );  //$NON-NLS-1$					
			}
		}
	}
	
	/**
	 * Called when SUT Lite is disabled. Unless full SUT is enabled,
	 * hides the phonebook and call history UI.
	 */
	
	static void handleSutLiteDisabled() {
		
		if( PlatformUtil.isSutEnabled() == false ) {
			boolean hidden = true;
			hideOrDisplayPhonebook(hidden);
			Logger logger = PhoneBookActivator.getDefault().getLogger();
			if( logger.isLoggable(Level.FINE) ) {
				logger.fine( "PHONEBOOK: SUT Lite disabled, hiding phonebook and call history UI" );  //$NON-NLS-1$		
			}
		}
		
	}

	/**
	 * On the display thread, copies the enabled activity ids, adds or removes SUT_LITE_ACTIVITY_ID
	 * and hands the whole set back to the workbench, which then shows or hides UI contributions
	 * bound to that activity.
	 */
	private static void hideOrDisplayPhonebook(boolean hidden) {
		// Copied to a final local so the anonymous Runnable can read it.
		final boolean finalHidden = hidden;
		DisplayLoop.getDisplay().asyncExec(new Runnable() {

			public void run() {
				IWorkbenchActivitySupport activitySupport = PlatformUI.getWorkbench().getActivitySupport();
				final IActivityManager activityManager = activitySupport.getActivityManager();
				Set enabledActivities = new HashSet(activityManager.getEnabledActivityIds());
				if (finalHidden)
					enabledActivities.remove(SUT_LITE_ACTIVITY_ID);
				else
					enabledActivities.add(SUT_LITE_ACTIVITY_ID);

				activitySupport.setEnabledActivityIds(enabledActivities);
			}});
	}
}
