/*
 * Static helpers behind the telephony UI decide, from a person's status, capabilities and
 * community and from the local endpoints, whether and how a click-to-call, voice or video call can
 * be placed. They then build Address lists and start the call through the call handlers, post a
 * place-create event and defer the call, or do both. makeCall runs displayWarningMsgIfNeeded and
 * then startCall, which picks an endpoint and hands off to doVideo, doVoice or doCTC; doCTC ends
 * in telephonyDirectCall or the invite dialog. Every path that opens the invite dialog shares the
 * single static telephonyInviteDialog field, so at most one such dialog is tracked at a time.
 * Smaller helpers cover locale checks, phone number parsing and lookup, participant limits,
 * service loading and pop-up title bars.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EmergencyNumberDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.StatusMsgDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.CTCPreferences;
import com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyConnectionPreferencePage;
import com.ibm.collaboration.realtime.telephony.ui.preferences.VideoPreferences;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.ULocale;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Generic utility class methods.
 * 
 */
public class TelephonyUtil {
    /**
     * The logger is named after the package rather than the class, so it follows the package's
     * logging configuration. Each log call below is guarded by isLoggable, so message lookup is
     * skipped when the level is off.
     */
    private final static Logger logger = Logger.getLogger(TelephonyUtil.class.getPackage().getName());
    // person data key holding the telephone status
    private static String STATUS_DATA_KEY = "com.ibm.collaboration.realtime.telephony.status/status";
    /**
     * This is the text "2". It is compared with the string stored under STATUS_DATA_KEY, and only
     * that value makes displayWarningMsgIfNeeded show the on-the-phone warning.
     */
    private static final String TELEPHONE_UNAVAILABLE  = Integer.toString(2);

    /**
     * Boolean plugin preference name. When the preference is false, isVoIPCallable and
     * needToCreatePlaceForUsers both return false at once, before any person is examined.
     */
    private static final String PREF_AUTO_VC_NON_SUT = "auto_vc_non_sut";

    // preference name for using network call me at
    private static boolean useCallMeAt = false;

    // for the inviteDialog modal
    private static TelephonyInviteDialog telephonyInviteDialog = null;

    private TelephonyUtil() // no instantiation.
    {
    }

    public static boolean isMac() // is this a mac OS implementation.
    {
        return OSUtils.isMac();
    }

    public static boolean isMacTiger() // Mac Tiger platform
    {
        // Because && short-circuits, os.version is only read on a Mac. Only its first four
        // characters are compared, so "10.4.11" matches and "10.5" does not.
        if (isMac() && System.getProperty("os.version").substring(0, 4).equals("10.4")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLinux() // is this a linux OS.
    {
        return OSUtils.isLinux();
    }

    public static boolean isWin32() // is this a win32 OS implementation.
    {
        return OSUtils.isWin32();
    }
    
    /**
     * Uses ICU's ACTUAL_LOCALE of a time formatter, the locale whose data ICU really loaded,
     * rather than the requested default. It gives the same answer as isLanguage("en").
     */
    public static boolean isEnglish()
    {
    	DateFormat date = DateFormat.getTimeInstance(2);
		if (!date.getLocale(ULocale.ACTUAL_LOCALE).getLanguage().equals("en")) {
			return false;
		} else {
			return true;
		}
    }
    
    public static boolean isArabic()
    {
    	return isLanguage("ar");
    }

    public static boolean isJapanese()
    {
    	return isLanguage("ja");
    }

    public static boolean isCatalan()
    {
    	return isLanguage("ca");
    }

    /**
     * Shared check for isArabic, isJapanese and isCatalan. Only the language code is compared, so
     * every region variant of a language matches, for example both ja_JP and plain ja for "ja".
     */
    private static boolean isLanguage(String language)
    {
    	DateFormat date = DateFormat.getTimeInstance(2);
		return date.getLocale(ULocale.ACTUAL_LOCALE).getLanguage().equals(language);
    }

    /**
     * The text as it fits in the given width with the GC's font: cut and ended with "..." when
     * it is wider.
     */
    public static String truncateString(GC gc, String text, int width)
    {
    	// A null text comes back as null. A text that already fits within width comes back
    	// unchanged, with no ellipsis added.
    	if (text == null || gc.textExtent(text).x <= width) {
    		return text;
    	}
    	String ellipsis = "..."; //$NON-NLS-1$
    	int end = text.length();
    	// Drops one character at a time and measures the prefix plus "..." each round. For
    	// example, if "Telephony..." is too wide but "Telepho..." fits, the loop stops at end = 7.
    	while (end > 0 && gc.textExtent(text.substring(0, end) + ellipsis).x > width) {
    		end--;
    	}
    	// If not even "..." on its own fits, end reaches 0 and the result is just "...". The
    	// result can therefore still be wider than width.
    	return text.substring(0, end) + ellipsis;
    }

    /**
     * Same language test as isLanguage("pl"), written out in full.
     */
    public static boolean isPolish()
    {
    	DateFormat date = DateFormat.getTimeInstance(2);
		if (!date.getLocale(ULocale.ACTUAL_LOCALE).getLanguage().equals("pl")) {
			return false;
		} else {
			return true;
		}
    }
    
    /**
     * Returns false for a null person and for statuses 3 and 8. Every other status returns true,
     * including 0, which createAddressForParticipant marks as offline.
     */
    public static boolean isTelephonyEnabled(Person p)
    {
        if (p == null) return false;
    	if (p.getStatus() == 3) return false;
        if (p.getStatus() == 8) return false;
        return true;
    }

    /**
     * Check to see if client ID, client password, passcode, or conference details are missing Each of these fields are set in the Call Me At preferences
     * Validation is only done if site policy specifies that these values must be set
     * 
     * @return true - information present (or not needed); false - information is missing
     */
    public static boolean CheckTelephonyPrefsValues()
    {
        // Loops until the required values are present or the user declines. The check is rerun
        // after each visit to the preference page, so half-filled values prompt again.
        while (validateTelephonyPreferences() == false) {
            // MessageDialog.openQuestion returns false when the user answers No, which ends the
            // attempt without a call.
            if (!MessageDialog.openQuestion(null, Messages.could_not_start_call, Messages.prop_not_set_err)) {
                return false;
            }
            // Opens the connection preference page where the missing client id, password, passcode
            // or conference options are entered. The while condition then checks them again.
            WorkbenchAdapter.showPreferences(TelephonyConnectionPreferencePage.PREF_PAGE_ID);
        }
        return true;
    }

    /**
     * Determines the correct double click based call from the persons specified in a IMhub tray or contact panel.
     * 
     * @param persons
     *            The list of persons to call.
     */
    public static void telephonyDirectCall( Person[] persons )
    {
    	
        // this should never occur...
        try {
			// Uses >= because the caller's own address is added to the callee list as well. A
			// person count equal to the limit would already give one address more than the limit.
			// If the call manager throws, the limit check is skipped and the call goes on.
			if (persons.length >= TelephonyCallHandler.getCallManager().getMaximumUsers()) {
                MessageDialog.openWarning(null, Messages.exceed_call_limit_title, NLS.bind(Messages.exceeded_num_participants,new Integer(TelephonyCallHandler.getCallManager().getMaximumUsers())));
			    return;
			}
		} catch (TelephonyServiceException e1) {
		}
		
        // do they have prefer num and CME@ values set.
        if (!CheckTelephonyPrefsValues()) return;

        // The telephony community id is read once here and later passed to joinPlace as the
        // connection for the place.
        String communityId = CommunityAdapter.getTelephonyCommunity().getId();

        // A single person who needs a phone number but has none aborts the whole call after an
        // error dialog; nobody is dialled.
        if (TelephonyUtil.isPhoneNumberRequired(persons)) {
            MessageDialog.openError(null, Messages.missing_phone_num_title, Messages.missing_phone_num);
            return;
        }
        
        // The caller's own address goes first in the list. Its URI is the preferred telephone
        // endpoint, normalised by getTelephonyNumToUse.
        Address add = CallFactory.getInstance().createAddress();
        Person me = PeopleUtil.getLocalPerson(CommunityAdapter.getTelephonyCommunity()); 
        NLS.bind(Messages.s_meeting, me.getDisplayName());
        add.setParticipantName(me.getDisplayName());
        add.setParticipantId(me.getContactId());
        add.setAddressUri(getTelephonyNumToUse());
        add.setCommunityId(CommunityAdapter.getTelephonyCommunity().getId());
        
        List callees = new ArrayList(persons.length + 1);
        callees.add(add);
        
        for (int i = 0; i < persons.length; i++) {
            // The comparison is by identity with the local person object, so only that exact
            // instance is skipped. People not callable for "c2c" under isCallable are left out
            // silently, with no message.
            if (persons[i] != me) {
                if (isCallable(persons[i].getStatus(), "c2c"))
                    callees.add(TelephonyUtil.createAddressForPerson(persons[i]));
            }
        }

        
        String callID = TelephonyUIPlugin.getRandomId();
        
        // The call is deferred and a place is created when any callee needs one or unified
        // telephony is off. Otherwise the call is started directly.
        if (needToCreatePlaceForUsers(persons) || !CommunityAdapter.isSUTEnabled()) {
            // A list holding only the caller means nobody is left to call. This check also
            // guarantees that get(1) below exists.
            if (callees.size() < 2) return;
            // addDelayCreate stores the addresses under callID. joinPlace then uses the same
            // callID as the place id, which ties the deferred call to that place.
            TelephonyCallHandler.addDelayCreate(callID, (Address[])callees.toArray(new Address[callees.size()]));
            String userName = ((Address)callees.get(1)).getParticipantName();
            String title = MessageFormat.format(Messages.title_call_with,new String[] {userName});
            TelephonyUtil.joinPlace(callID, communityId, title, null);            
        } else {
             try { 
                // The final false is the flag that doVideo sets to true for video calls; a
                // click-to-call is started with it off. A failure is only printed, and the caller
                // gets no feedback.
                TelephonyCallHandler.startCall(callID, (Address[])callees.toArray(new Address[callees.size()]), false);
            } catch (TelephonyServiceException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only after opening the non-blocking warning dialog for an emergency number, so
     * callers can branch on whether the number was flagged. Display.getCurrent() is null off the
     * UI thread, so this must run on it.
     */
    public static boolean displayEmergencyNumberWarning(String phoneNumber)
    {
        if (TelephonyCoreUtil.isEmergencyPhoneNumber(phoneNumber)) {
            EmergencyNumberDialog dialog = new EmergencyNumberDialog(Display.getCurrent().getActiveShell());
            dialog.setBlockOnOpen(false);
            dialog.open();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts from "" when there is no preferred telephone endpoint or it has no URI. The empty
     * string then still passes through extractPhoneNumber and its conversion.
     */
    public static String getTelephonyNumToUse()
    {
        String num = "";
        EndpointDescriptor endpoint = EndpointManager.getPreferredTelephoneEndpoint();
        if (endpoint != null && endpoint.getAddressUri() != null) {
            num = endpoint.getAddressUri();
        }
        return extractPhoneNumber(num);
    }

    /* returns true if useCallMeAt set */
    public static boolean isUseCallMeAt()
    {
        return useCallMeAt;
    }

    public static void setUseCallMeAt( boolean b )
    {
        useCallMeAt = b;
    }

    /**
     * Strips a scheme or prefix before converting. With a colon, everything after the first ':' is
     * kept, so "tel:12345" becomes "12345". The none-message and slash cases are tried only when
     * no colon is present.
     */
    public static String extractPhoneNumber( String phone )
    {
        int ampPos = phone.indexOf(':');
        int slash = phone.indexOf('/');
        int none = phone.indexOf(Messages.none);
        if (ampPos >= 0) {
            phone = phone.substring(ampPos + 1);
        } else if (none >= 0) {
        	// When Messages.none occurs anywhere, the removed text is always the first
        	// Messages.none.length() characters, wherever the match was found.
        	phone = phone.substring(Messages.none.length());
        } else if (slash >= 0) {
            phone = phone.substring(slash + 1);
        }
        // The trimmed remainder is handed to convertPhoneNumberToAddressUri for the final address
        // form.
        return TelephonyUtil.convertPhoneNumberToAddressUri(phone.trim());
    }

    public static String convertPhoneNumberToAddressUri( String phone )
    {
    	return TelephonyCoreUtil.convertPhoneNumberToAddressUri(phone);
    }

    /**
     * Check the string for a valid phone string
     * 
     * @param p
     *            the phone number string
     * 
     * @return boolean is(true)/isn't(false) a phone number
     */
    public static boolean isPhoneNumber( String p )
    {
    	return TelephonyCoreUtil.isPhoneNumber(p);
    }

    /**
     * Check the char for a valid phone char
     * 
     * @param c
     *            the character to check
     * 
     * @return boolean is(true)/isn't(false) a phone char
     */
    public static boolean isPhoneCharacter( char c )
    {
        return TelephonyCoreUtil.isPhoneCharacter(c);
    }

    /**
     * asynchrounsly update the preferred device control image in the toolbar if it exists. We have to do this because someone has changed the preferred
     * device or something has caused it to be updated.
     * 
     */
    public static void updatePreferredDeviceControl()
    {
        // asyncExec queues the refresh on the UI thread and returns at once, so callers on any
        // thread can request it without waiting.
        Display.getDefault().asyncExec(new Runnable() {

            public void run()
            {
                // Get the view object
                ImHub view = ImHub.getDefault();
                // ImHub.getDefault() can be null, for example when the hub view does not exist,
                // and then nothing is updated.
                if (view != null) {
                    view.updateStatusToolbarAction("com.ibm.collaboration.realtime.telephony.ui.actions.PreferredDevicesAction");
                }
            }
        });
    }

    /**
     * Check for missing required fields.
     * 
     * 
     * @return true if all required fields are set, or if none are required; false if required fields are missing
     */
    private static boolean validateTelephonyPreferences()
    {
        // First check to see if any required properties are missing
        if (TelephonyCallHandler.getProperties() != null) {
            // Retrieve the properties record from "TelephonyCallHandler"

                if (Boolean.valueOf(TelephonyCallHandler.getProperties().getProperty("ClientIdRequired")).booleanValue()) {
                    // If client ID is required and not present...
                    if ((CTCPreferences.getClientID().trim()).equals("")) {
                        // Log message
                        if (logger.isLoggable(Level.FINE)) {
                            // Each block below follows the same pattern. Boolean.valueOf gives
                            // true only for "true" in any letter case, so a missing or other value
                            // means the field is not required. The first required field found
                            // blank logs at FINE and returns false.
                            logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_9);
                        }
                        // Do not proceed to validate
                        return false;
                    }
                }

                if (Boolean.valueOf(TelephonyCallHandler.getProperties().getProperty("ClientPasswordRequired")).booleanValue()) {
                    // If client password is required and not present...
                    if ((CTCPreferences.getClientPassword().trim()).equals("")) {
                        // Log message
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_11);
                        }
                        // Do not proceed to validate
                        return false;
                    }
                }
                if (Boolean.valueOf(TelephonyCallHandler.getProperties().getProperty("PasscodeRequired")).booleanValue()) {
                    // If passcode is required and not present...
                    if ((CTCPreferences.getPasscode().trim()).equals("")) {
                        // Log message
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_13);
                        }
                        // Do not proceed to validate
                        return false;
                    }
                }
                if (Boolean.valueOf(TelephonyCallHandler.getProperties().getProperty("ConferenceOption1Required")).booleanValue()) {
                    // If ConferenceOption1 is required and not present...
                    if ((CTCPreferences.getOption1().trim()).equals("")) {
                        // Log message
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_15);
                        }
                        // Do not proceed to validate
                        return false;
                    }
                }

                if (Boolean.valueOf(TelephonyCallHandler.getProperties().getProperty("ConferenceOption2Required")).booleanValue()) {
                    // If ConferenceOption2 is required and not present...
                    if ((CTCPreferences.getOption2().trim()).equals("")) {
                        // Log message
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_17);
                        }
                        // Do not proceed to validate
                        return false;
                    }
                }

                if (Boolean.valueOf(TelephonyCallHandler.getProperties().getProperty("ConferenceOption3Required")).booleanValue()) {
                    // If ConferenceOption3 is required and not present...
                    if ((CTCPreferences.getOption3().trim()).equals("")) {
                        // Log message
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_19);
                        }
                        // Do not proceed to validate
                        return false;
                    }
                }

                if (Boolean.valueOf(TelephonyCallHandler.getProperties().getProperty("ConferenceOption4Required")).booleanValue()) {
                    // If ConferenceOption4 is required and not present...
                    if ((CTCPreferences.getOption4().trim()).equals("")) {
                        // Log message
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_21);
                        }
                        // Do not proceed to validate
                        return false;
                    }
                }
        }
        // Reached when the properties are null, meaning nothing is validated, or when every
        // required field is non-blank after trimming.
        return true;
    }
    

    
    /**
     * Builds a call address for one participant. When participantId is null the local person of
     * the community is used instead, so callers pass null to describe themselves.
     */
    public static Address createAddressForParticipant(String participantId, String communityId)
    {
        Address addr = CallFactory.getInstance().createAddress();
        Person p = null;
        if (participantId == null) {
            p = PeopleUtil.getLocalPerson(communityId);
        }
        else {
            p = PeopleUtil.getPerson(participantId, communityId);
        }
        addr.setCommunityId(communityId);
        addr.setParticipantId(p.getContactId());
        // Falls back to the contact id when the person has no display name, so the address always
        // gets a participant name.
        if (p.getDisplayName() != null) {
            addr.setParticipantName(p.getDisplayName());
        } else {
            addr.setParticipantName(p.getContactId());
        }
        // Status 0 is the only status that marks the address offline.
        addr.setIsOffline(p.getStatus() == 0);
        String phone = TelephonyUtil.getTelephone(p);
        // The address URI is set only when getTelephone finds a non-blank number. Otherwise it
        // stays as createAddress left it.
        if (phone.trim().length() > 0) addr.setAddressUri(TelephonyUtil.extractPhoneNumber(phone));
        return addr;
    }

    public static Address createAddressForPerson( Person person )
    {
        Address address = createAddressForParticipant(person.getContactId(), person.getCommunityId());
        // A non-blank "addressUri" value in the person's data replaces the number found by
        // createAddressForParticipant. The cast to PersonInternal means every person passed in
        // must be one.
        String addressUri = (String)((PersonInternal)person).getData("addressUri");
        if (addressUri != null && addressUri.trim().length() > 0) address.setAddressUri(addressUri);
        return address;
    }
    
    /**
     * Reads only the directory "Telephone" entry and returns "" instead of null. Unlike
     * getTelephone, it has no endpoint or contact storage fallback.
     */
    public static String getDirTelephone(Person person)
    {
        String telephone = null;
        if (person != null && person.getDirectoryInfo() != null)
        {
            telephone = (String)person.getDirectoryInfo().get("Telephone");
        }
        if (telephone == null)
        {
            return "";
        }
        else
        {
            return telephone;
        }
    }

    public static String getTelephone( Person person )
    {
        String telephone = null;
        if (person != null) {
            // The local user is recognised by comparing ids with the local person of the same
            // community. The number then comes from the user's own endpoints, not from the
            // directory.
            if (person.getId().equals(PeopleUtil.getLocalPerson(person.getCommunityId()).getId())) {
                EndpointDescriptor endpoint = EndpointManager.getPreferredTelephoneEndpoint();
                // Without a preferred telephone endpoint, the first endpoint whose isTelephone()
                // is true in iteration order supplies the number. Its display value is used, not
                // its URI.
                if (endpoint == null) {
                    Iterator iter = EndpointManager.getEndpoints().iterator();
                    while (iter.hasNext()) {
                        endpoint = (EndpointDescriptor)iter.next();
                        if (endpoint.isTelephone()) {
                            telephone = endpoint.getDisplayValue();
                            break;
                        }
                    }
                } else {
                    telephone = endpoint.getDisplayValue();
                }
            } else {
                // For other people, the directory "Telephone" entry comes first. Contact storage,
                // looked up by display name, is used only when the directory gives nothing.
                if (person.getDirectoryInfo() != null) {
                    telephone = (String)person.getDirectoryInfo().get("Telephone");
                }
                if (telephone == null) {
                    ContactStorage c = new ContactStorage();
                    List nums = c.getPhoneNumbers(person.getDisplayName());
                    if (nums != null && nums.size() > 0) {
                        // Only the first stored number is used, trimmed.
                        // isMultiplePhoneNumbersFound is how callers learn that more than one
                        // number exists.
                        telephone = ((PhoneNumber)nums.get(0)).getValue().trim();
                    }
                }
            }
        }
        // Last resort: a contact id that TelephonyCoreUtil recognises as an external number id is
        // itself returned as the number; otherwise the result is "". The method never returns
        // null.
        if (telephone == null) {
            if (person != null && TelephonyCoreUtil.isExternalNumberContactId(person.getContactId())) {
                telephone = person.getContactId();
            } else  {
                telephone = "";
            }
        }
        return telephone;
    }

    /**
     * Returns a copy without any occurrence of c. Null and empty input come back unchanged.
     */
    public static String removeChar( String mnemoniced, char c )
    {
        if (mnemoniced != null && mnemoniced.length() > 0) {
            StringBuffer buffer = new StringBuffer();
            char[] chars = mnemoniced.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] != c) {
                    buffer.append(chars[i]);
                }
            }
            return buffer.toString();
        }
        return mnemoniced;
    }
    
    /**
     * Ignores every '-' and '+' and requires all other characters to be digits; "+1-800" gives
     * true. Null gives false, while "" or "-+" gives true because nothing is left to check.
     */
    public static boolean isAllDigits(String q) {
        if (q == null) return false;
        int dashIndex = q.indexOf("-");
        String tmp = q;
        if (dashIndex != -1) {
            tmp = q.replaceAll("-", "");
        }
        
        int plusIndex = tmp.indexOf("+");
        if (plusIndex != -1) {
            tmp = tmp.replaceAll("\\+", "");
        }        
        
        for (int i = 0; i < tmp.length(); i++) {
            if (!Character.isDigit(tmp.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * True only when isPhoneNumberUsed says a phone number is needed for this person and
     * getTelephone finds none, or only whitespace.
     */
    public static boolean isPhoneNumberRequired( Person p )
    {
        String phone = TelephonyUtil.getTelephone(p);
        if (TelephonyUtil.isPhoneNumberUsed(p) && (phone == null || phone.trim().length() == 0)) {
            return true;
        }
        return false;
    }
    
    public static boolean isMultiplePhoneNumbersFound(Person p) {
        ContactStorage c = new ContactStorage();
        // Counts the numbers held in contact storage for the person; more than one means the user
        // has to choose.
        PhoneNumber[] numbers = c.getPhoneNumbers(p);
        if (numbers.length > 1) return true;
        return false;
    }
    
    /**
     * Only people for whom a phone number is used are checked, and the first one with several
     * numbers ends the loop with true.
     */
    public static boolean isMultiplePhoneNumbersFound(Person[] persons) {
        for (int i = 0; i < persons.length; i++) {
            if (TelephonyUtil.isPhoneNumberUsed(persons[i])) {
                if (TelephonyUtil.isMultiplePhoneNumbersFound(persons[i]))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * True as soon as any one person needs a number and has none. An empty array gives false.
     */
    public static boolean isPhoneNumberRequired( Person[] persons )
    {
        for (int i = 0; i < persons.length; i++) {
            if (TelephonyUtil.isPhoneNumberRequired(persons[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * A phone number is used in any of three cases: the person has status 0 and is not a SUT user;
     * a telephony community exists and is not the person's community; or the person lacks the
     * "voip" capability.
     */
    public static boolean isPhoneNumberUsed( Person p )
    {
        // should we use the phone number for this person or not.
        if ((p.getStatus() == 0 && !TelephonyCoreUtil.isSutUser(p)) || (CommunityAdapter.getTelephonyCommunity() != null && !CommunityAdapter.getTelephonyCommunity().getId().equals(p.getCommunityId())) || !((PersonInternal)p).isCapabilitySupported("voip")) { 
            return true;
        }
        return false;
    }

    /**
     * Called from startCall when no people are chosen. The invite dialog then lets the user pick
     * participants.
     */
    public static void showInvite( String callType )
    {
        // is this a telephony call or a voip call.
        EndpointDescriptor preferredEndpoint = EndpointManager.getPreferredEndpoint();
        // Without a preferred endpoint, the user is told to set a preferred number and no dialog
        // is opened.
        if (preferredEndpoint == null) {
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages.set_preferred_num, Messages.set_phone_number_short);
            return;
        }

        // A "voice" call type always means voice chat. Otherwise voice chat is chosen only when
        // unified telephony is off and the preferred endpoint is a computer.
        boolean isVoiceChat = false;
        if (callType != null && callType.equals("voice")) {
            // voice chat.
            isVoiceChat = true;
        } else if (!CommunityAdapter.isSUTEnabled()) {
            // Check to see if the preferred endpoint is a phone or computer endpoint
            if (EndpointManager.getPreferredEndpoint() != null && EndpointManager.getPreferredEndpoint().isComputer()) {
                isVoiceChat = true;
            } else if (CommunityAdapter.isAllowVoiceChat() && EndpointManager.getPreferredEndpoint() == null) {
                isVoiceChat = true;
            }
        }

        // telephonyInviteDialog is non-null only while open() runs. A second request in that time
        // just focuses the existing shell. The field is cleared once open() returns.
        if (telephonyInviteDialog == null) {
            telephonyInviteDialog = new TelephonyInviteDialog(null, 0); // create a blank modal
            if (isVoiceChat) {
                telephonyInviteDialog.setVoiceChat(true);
                telephonyInviteDialog.setCommunity(PeopleUtil.getLocalPerson().getCommunityId());
            }
            telephonyInviteDialog.open();
            telephonyInviteDialog = null; // after its closed
        } else {
            // already open bring it to the front.
            telephonyInviteDialog.getShell().setFocus();
        }

    }

    /**
     * Returns true for every tool and community, so the check in doVoice never stops a call.
     */
    public static boolean isToolAllowed( String tool, String communityID )
    {
        return true;
    }

    /**
     * Developed for basic IM chat - do VoIP Chat for selected people only if none are using the phone as their preferred device.
     */
    public static boolean isVoIPCallable( List addresses )
    {
        boolean rc = false;
        
        // With the auto voice chat preference off, nobody is VoIP-callable, whatever the
        // endpoints.
        if (!TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean(PREF_AUTO_VC_NON_SUT)) return false;

        // check the endpoint
        EndpointDescriptor preferredEndpoint = EndpointManager.getPreferredEndpoint();
        // Only applies when the preferred endpoint is missing or is a computer. A preferred phone
        // endpoint gives false without looking at the addresses.
        if (preferredEndpoint == null || preferredEndpoint.isComputer()) {
            // preferred endpoint is the computer so all participants must be on the computer.
            // ensure that people (online, available and not phones) are not using the phone as the preferred device.
            boolean done = false;
            // Telephone-number persons, SUT users, persons without "voip" and persons outside the
            // telephony community are skipped and do not change rc. If everyone is skipped, the
            // result stays false.
            for (int i = 0; i < addresses.size() && !done; i++) {
                Address address = (Address)addresses.get(i);
                PersonInternal person = PeopleUtil.getPerson(address.getParticipantId(), address.getCommunityId());
                if (person.isTelephoneNumber()) continue;
                if (TelephonyCoreUtil.isSutUser(person)) continue;
                if (!person.isCapabilitySupported("voip")) continue;
                if (CommunityAdapter.getTelephonyCommunity() == null || !CommunityAdapter.getTelephonyCommunity().getId().equals(person.getCommunityId())) continue;
                // Statuses 0, 1, 2, 4, 6 and 7 set rc to true. Any other status sets it to false
                // and stops the loop. For example, statuses 1 then 3 give false, while 1 then 2
                // give true.
                switch (person.getStatus()) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                        rc = true;
                        break;
                    default:
                        rc = false;
                        done = true;
                        break;
                }
            }
        }
        return rc;
    }

    /**
     * With unified telephony on, every status is callable. With it off, statuses 1, 2, 4 and 5 are
     * callable for any call type, and 0, 6 and 7 only for "c2c".
     */
    public static boolean isCallable( int status, String callType )
    {
        if (!CommunityAdapter.isSUTEnabled())
        {
            switch (status) {
            case 1:
            case 2:
            case 5:
            case 4:
                return true;
            default:
                if ("c2c".equals(callType) && 
                        (status == 6 || status == 7 || status == 0))
                    return true;
                return false;
            }
        }
        return true;
    }

    
    /**
     * A single person goes through the status warnings first, and the call starts only if no
     * warning dialog was shown. Several people, or none, skip the warnings. The local person
     * variable is not used further.
     */
    public static void makeCall( Person[] persons, boolean isToolbarAction) {
        if (persons != null && persons.length == 1) {
            Person person = persons[0];
            if (displayWarningMsgIfNeeded(persons, isToolbarAction, null))
                startCall(persons, isToolbarAction, null);
        } else {
            startCall(persons, isToolbarAction, null);
        }
    }
    
    /**
     * Returns true when no dialog was shown, so the caller starts the call, and false after a
     * dialog, so the caller does not. More than one person always gives true.
     */
    private static boolean displayWarningMsgIfNeeded(Person[] persons, boolean isToolbarAction, String callType) {
        if (persons.length == 1) {
            Person person = persons[0];
            boolean warnAway = TelephonyUIPlugin.getDefault().getPluginPreferences().
            getBoolean("warnCallAway");
            boolean warnIAM = TelephonyUIPlugin.getDefault().getPluginPreferences().
            getBoolean("warnCallInTheMeeting");
            boolean warnPhone = TelephonyUIPlugin.getDefault().getPluginPreferences().
            getBoolean("warnCallOnThePhone");
            boolean warnDND = TelephonyUIPlugin.getDefault().getPluginPreferences().
            getBoolean("warnCallDND");  
            // Checks run in a fixed order: statuses 2 or 4, then 5, then 3, then the phone status
            // data. A person with status 2 whose away warning is turned off still falls through to
            // the later checks.
            if ((person.getStatus() == 2 ||
                    person.getStatus() == 4) && warnAway) {
                StatusMsgDialog dialog = new StatusMsgDialog(Display.getCurrent().getActiveShell(),
                        NLS.bind(Messages.person_to_call_is_away_title, person.getDisplayName()),
                        NLS.bind(Messages.person_to_call_is_away_msg, person.getDisplayName()),
                        person, isToolbarAction, callType);
                int res = dialog.open();
                // A dialog result of 64 turns this warning preference off, so the warning is not
                // shown for later calls.
                if (res == 64) 
                    TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(
                    "warnCallAway", false);
                
            } else if (person.getStatus() == 5 && warnIAM) {
                StatusMsgDialog dialog = new StatusMsgDialog(Display.getCurrent().getActiveShell(),
                        NLS.bind(Messages.person_to_call_is_IAM_title, person.getDisplayName()),
                        NLS.bind(Messages.person_to_call_is_IAM_msg, person.getDisplayName()),
                        person, isToolbarAction, callType);
                int res = dialog.open();
                if (res == 64)
                    TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(
                    "warnCallInTheMeeting", false);
                
            } else if (person.getStatus() == 3 && warnDND) { 
                StatusMsgDialog dialog = new StatusMsgDialog(Display.getCurrent().getActiveShell(),
                        NLS.bind(Messages.person_to_call_is_dnd_title, person.getDisplayName()),
                        NLS.bind(Messages.person_to_call_is_dnd_msg, person.getDisplayName()),
                        person, isToolbarAction, callType);
                int res = dialog.open();
                if (res == 64)
                    TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(
                    "warnCallDND", false);
                
            } else if (((PersonInternal) person)
                    .getData(STATUS_DATA_KEY) != null &&
                    warnPhone) {
                // The phone status is the string stored under STATUS_DATA_KEY. Only
                // TELEPHONE_UNAVAILABLE shows the dialog; any other value lets the call proceed.
                String phoneStatus = (String) ((PersonInternal) person)
                        .getData(STATUS_DATA_KEY);
                if (phoneStatus != null) {
                    if (phoneStatus.equals(TELEPHONE_UNAVAILABLE)) {
                        StatusMsgDialog dialog = new StatusMsgDialog(Display.getCurrent().
                                getActiveShell(), NLS.bind(Messages.person_to_call_is_on_phone_title,
                                person.getDisplayName()), NLS.bind(Messages.
                                person_to_call_is_on_phone_msg, person.getDisplayName()),
                                person, isToolbarAction, callType);
                        int res = dialog.open();
                        if (res == 64) {
                            TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(
                            "warnCallOnThePhone", false);
                        }

                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
            // Reached only after one of the four dialogs was shown.
            return false;
        } 
        return true;
    }
    
    /**
     * Same as the two-argument makeCall, but the requested call type is passed through to the
     * warnings and to startCall.
     */
    public static void makeCall( Person[] persons, boolean isToolbarAction, String callType) {
        if (persons != null && persons.length == 1) {
            Person person = persons[0];
            if (displayWarningMsgIfNeeded(persons, isToolbarAction, callType))
                startCall(persons, isToolbarAction, callType);
        } else {
            startCall(persons, isToolbarAction, callType);
        }
    }
    
    public static void startCall( Person[] persons, boolean isToolbarAction, String callType) {
        // if persons.lenth == 0 then it must be from toolbar so bring up the ui to get people invited
        if (persons.length == 0) {
            TelephonyUtil.showInvite(callType);
            return;
        }

        // remove the local person
        if (persons.length > 1) {
            // The local person is removed only when there are at least two people. It is matched
            // by identity against the local person of the first person's community.
            List personsList = new ArrayList(persons.length);
            for (int i = 0; i < persons.length; i++) {
                Person person = persons[i];
                Person me = PeopleUtil.getLocalPerson(persons[0].getCommunityId());
                if (person != me) {
                    personsList.add(person);
                }
            }
            persons = (Person[])personsList.toArray(new Person[personsList.size()]);
        }

        // pick an endPoint based on the calling tool requested...
        EndpointDescriptor endpoint = null;
        // "c2c" takes the first telephone endpoint, and "voice" or "video" the first non-telephone
        // one. Any other value, including null, uses the preferred endpoint and is normalised to
        // null.
        if ("c2c".equals(callType)) {
            endpoint = EndpointManager.getFirstTelephoneEndpoint();
        } else if ("voice".equals(callType) || "video".equals(callType)) {
            endpoint = EndpointManager.getFirstNonTelephoneEndpoint();
        } else {
            //
            // Use preferred device if no specific call type was requested...
            //
            endpoint = EndpointManager.getPreferredEndpoint();
            callType = null;
        }

        // voice and video calls always use the computer endpoint
        if (callType != null && (callType.equals("voice") || callType.equals("video"))) {
            endpoint = EndpointManager.getComputerEndpoint();
        }

        // With no endpoint, settings are loaded again for the next attempt. If telephony is
        // allowed the user is told to set a number and the call stops. Otherwise the computer
        // endpoint is used for VoIP.
        if (endpoint == null) {
            // pick it up again
            EndpointManager.loadSettings(); // at any time this can change.
            if (CommunityAdapter.isAllowTelephony()) {
                MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages.set_preferred_num, Messages.set_phone_number_short);
                return;
            }
            // only can do VoIP
            endpoint = EndpointManager.getComputerEndpoint();
        }

        boolean isPhone = endpoint.isTelephone();
        boolean isComputer = endpoint.isComputer();
        boolean useVideo = VideoPreferences.isAlwaysShowMyVideo();
        // Video is chosen for a computer endpoint when "video" was asked for, or when no type was
        // given and "always show my video" is set, and only if video chat is allowed.
        if (isComputer && ("video".equals(callType) || (callType == null && useVideo)) && CommunityAdapter.isAllowVideoChat()) {
            // remove your ID for video
            persons = TelephonyUtil.removeMyPerson(persons);
            // ensure that all persons are online (except the user) and can video chat as well.
            if (PeopleUtil.getChattablePersons(persons).length != persons.length) {
                MessageDialog.openInformation(null, Messages.cannot_call_title, Messages.cannot_do_video);
                return;
            }
            
            // ensure they are not on the phone or not away, dnd etc.
            if (canCallParticipants(persons, "video") == false) {
                MessageDialog.openInformation(null, Messages.cannot_call_title, Messages.cannot_participate_warning);
                return;
            }
            TelephonyUtil.doVideo(PeopleUtil.getChattablePersons(persons), isToolbarAction);
        } else if (!isPhone && ("voice".equals(callType) || (callType == null && !useVideo)) && CommunityAdapter.isAllowVoiceChat()) {
            // Voice chat with some people not chattable shows a notice. A single person, or nobody
            // chattable, ends it; otherwise the call goes on with the chattable subset.
            if (PeopleUtil.getChattablePersons(persons).length != persons.length) {
                MessageDialog.openInformation(null, Messages.cannot_call_title, Messages.tooltip_cannot_chat);
                // this is broadcast chat with participants not online then warn but continue with chat
                if (persons.length == 1) return;
                if (PeopleUtil.getChattablePersons(persons).length == 0) return;
            } else if (!canCallParticipants(persons, "voice"))
            {
            	MessageDialog.openInformation(null, Messages.cannot_call_title, Messages.cannot_participate_warning);
                if (persons.length == 1) return;
            }
            TelephonyUtil.doVoice(PeopleUtil.getChattablePersons(persons), isToolbarAction);
        } else if (isPhone && CommunityAdapter.isAllowTelephony()) {
            if (!canCallParticipants(persons, "c2c"))
            {
            	MessageDialog.openInformation(null, Messages.cannot_call_title, Messages.cannot_call_ctc_dnd);
                if (persons.length == 1) return;
            }
            TelephonyUtil.doCTC(persons, isToolbarAction);
        } else {
            // Reached when the chosen endpoint and call type match no feature the community
            // allows.
            MessageDialog.openWarning(null, Messages.cannot_complete_call, Messages.no_access_msg);
        }
    }

    public static void doVoice( Person[] persons, boolean isToolbarAction)
    {
        // An empty array does nothing. persons[0] supplies the community below.
        if (persons.length < 1) return;

        if (!isToolAllowed("voice", persons[0].getCommunityId())) {
            return;
        }

        try {
            int maxParticipants = 0;
            maxParticipants = VoipCallHandler.getCallManager().getMaximumUsers();            
            // When the caller is already in the list, the count is compared with the maximum as
            // is; otherwise one is added for the caller. With a maximum of 5, five others give 6 >
            // 5 and the warning. If the call manager throws, the limit check is skipped.
            if (PeopleUtil.isIncludeYourself(persons) ? persons.length > maxParticipants : persons.length + 1 > maxParticipants) {
            	MessageDialog.openWarning(null, Messages.large_num_warning_title, NLS.bind(Messages.large_num_warning,new Integer(VoipCallHandler.getCallManager().getMaximumUsers())));
                return;
            }
        } catch (TelephonyServiceException e1) {
        }
        
        // Voice chat is confined to one community, and mixed communities stop the call with a
        // notice.
        if (!isAllFromSameCommunity(persons)) {
        	MessageDialog.openInformation(null, Messages.voice_conv, Messages.diff_communities_participants_warning);
            return;
        }
        
        if (!canCallParticipants(persons, "voice")) {
        	MessageDialog.openInformation(null, Messages.cannot_call_title, Messages.cannot_participate_warning);
            if (persons.length == 1) return;             
        }         
        
        // The caller's own address uses the computer endpoint's URI and goes first, as in doVideo.
        Address add = CallFactory.getInstance().createAddress();
        Person me = PeopleUtil.getLocalPerson(persons[0].getCommunityId()); 
        add.setParticipantName(me.getDisplayName());
        add.setParticipantId(me.getContactId());
        add.setAddressUri(EndpointManager.getComputerEndpoint().getAddressUri());
        add.setCommunityId(me.getCommunityId());
        
        List callees = new ArrayList(persons.length + 1);
        callees.add(add);
        
        for (int i = 0; i < persons.length; i++) {
            if (persons[i] != me) {
                // isCallable only distinguishes "c2c", so "video" here filters people the same way
                // a voice check would.
                if (isCallable(persons[i].getStatus(), "video")) callees.add(TelephonyUtil.createAddressForPerson(persons[i]));
            }
        }
        
        String callID = TelephonyUIPlugin.getRandomId();

        // A toolbar action starts the call at once and then, if needed, creates a place named
        // after the first callee. Otherwise the invite dialog opens, prefilled with the people,
        // for the user to confirm.
        if (isToolbarAction) {
            if (callees.size() < 2) return;
            // start the call
            try {
                VoipCallHandler.startCall(callID, (Address[])callees.toArray(new Address[callees.size()]), false);
            } catch (TelephonyServiceException e) {
                e.printStackTrace();
            }

            // create a place for these guys to join
            if (needToCreatePlaceForUsers(persons) || !CommunityAdapter.isSUTEnabled()) {
                String userName = ((Address)callees.get(1)).getParticipantName();
                String title = MessageFormat.format(Messages.title_call_with,new String[] {userName});
                TelephonyUtil.joinPlace(callID, ((Address)callees.get(1)).getCommunityId(), title, null);
            }
        } else {
            // Same single-dialog rule as in showInvite, with the people and voice chat mode
            // preset.
            if (telephonyInviteDialog == null) {
                telephonyInviteDialog = new TelephonyInviteDialog(null, 0);
                telephonyInviteDialog.setPersons(persons);
                telephonyInviteDialog.setVoiceChat(true);
                telephonyInviteDialog.setCommunity(me.getCommunityId());
                telephonyInviteDialog.open();
                telephonyInviteDialog = null; // after its closed
            } else {
                // already open bring it to the front.
                telephonyInviteDialog.getShell().setFocus();
            }
        }
    }

    private static void doVideo( Person[] persons, boolean isToolbarAction)
    {
        if (persons.length < 1) return;

        try {
            int maxParticipants = 0;
            // The video limit comes from the telephony call manager when unified telephony is on,
            // and from the VoIP call manager otherwise. The same caller-included rule as in
            // doVoice decides whether one is added.
            if (CommunityAdapter.isSUTEnabled()) maxParticipants = TelephonyCallHandler.getCallManager().getMaximumVideoUsers();
            else maxParticipants = VoipCallHandler.getCallManager().getMaximumVideoUsers();
            if (PeopleUtil.isIncludeYourself(persons) ? persons.length > maxParticipants : persons.length + 1 > maxParticipants) {
                MessageDialog.openWarning(null, Messages.video_call, NLS.bind(Messages.exceeded_num_participants,String.valueOf(maxParticipants)));
                return;
            }
        } catch (TelephonyServiceException e1) {
        }

        Address add = CallFactory.getInstance().createAddress();
        Person me = PeopleUtil.getLocalPerson(persons[0].getCommunityId()); 
        add.setParticipantName(me.getDisplayName());
        add.setParticipantId(me.getContactId());
        add.setAddressUri(EndpointManager.getComputerEndpoint().getAddressUri());
        add.setCommunityId(me.getCommunityId());
        
        List callees = new ArrayList(persons.length + 1);
        callees.add(add);
        
        for (int i = 0; i < persons.length; i++) {
            if (persons[i] != me) {
                if (isCallable(persons[i].getStatus(), "video")) {
                    Address address = TelephonyUtil.createAddressForPerson(persons[i]);
                    // Each callee's address URI gets a "video:" prefix, so a URI of "x" becomes
                    // "video:x".
                    address.setAddressUri("video:" + address.getAddressUri());             
                    callees.add(address); 
                }
            }
        }
        
        String callID = TelephonyUIPlugin.getRandomId();
        // create a place for these guys to join
        if (needToCreatePlaceForUsers(persons) || !CommunityAdapter.isSUTEnabled()) {
        	String userName = ((Address)callees.get(1)).getParticipantName();
            String title = MessageFormat.format(Messages.title_call_with,new String[] {userName});
            TelephonyUtil.joinPlace("video:" + callID, ((Address)callees.get(1)).getCommunityId(), title, null);        
        }
        
        try { 
            // The final true marks the call as a video call. The handler is chosen by the same SUT
            // test as the limit.
            if (CommunityAdapter.isSUTEnabled()) TelephonyCallHandler.startCall(callID, (Address[])callees.toArray(new Address[callees.size()]), true);
            else VoipCallHandler.startCall(callID, (Address[])callees.toArray(new Address[callees.size()]), true);
            
        } catch (TelephonyServiceException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The invite dialog opens when someone still needs a number, when the request did not come
     * from the toolbar, or, for toolbar requests, when someone has several numbers to choose from.
     * Only a toolbar request where everyone has exactly one known number dials directly.
     */
    private static void doCTC( Person[] persons, boolean isToolbarAction)
    {
        // show the invite for people that have no telephone number known.
        if (TelephonyUtil.isPhoneNumberRequired(persons) || !isToolbarAction || (isToolbarAction && TelephonyUtil.isMultiplePhoneNumbersFound(persons))) {
            if (telephonyInviteDialog == null) {
                telephonyInviteDialog = new TelephonyInviteDialog(null, 0);
                telephonyInviteDialog.setPersons(persons);
                telephonyInviteDialog.open();
                telephonyInviteDialog = null; // after its closed
            } else {
                // already open bring it to the front.
                telephonyInviteDialog.getShell().setFocus();
            }
        } else {
            // everyone else has a phone number set.
            TelephonyUtil.telephonyDirectCall(persons); // no modal please.
        }
    }

    /**
     * Makes a call to a phone number, aside from persons or the buddy lists.
     * 
     * @param person
     * @param phoneNumber
     */
    public static Call makeCall( Person person, String phoneNumber )
    {
    	// Null is returned on every early exit, and for the deferred non-SUT path; only a started
    	// SUT call returns a Call.
    	Call c = null;
    	
        if (phoneNumber == null) return c;

        // odd phone number?
        boolean valid = TelephonyUtil.isPhoneNumber(phoneNumber);
        // Invalid numbers are rejected with an error before any endpoint or preference check.
        if (!valid) {
            MessageDialog.openError(null, Messages.error, Messages.num_not_valid);
            return c;
        }

        // A preferred telephone endpoint is required for the caller's side. Without one the user
        // is asked to set a number.
        EndpointDescriptor endpoint = EndpointManager.getPreferredTelephoneEndpoint();
        if (endpoint == null) {
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages.set_preferred_num, Messages.set_phone_number);
            return c;
        }

        // do they have prefer num and CME@ values set.
        if (!CheckTelephonyPrefsValues()) return c;

        // create the 2 addresses for the call.
        ArrayList callees = new ArrayList();

        // create a person for the number when none is given.
        if (person == null) person = TelephonyUtil.createIPerson(phoneNumber);
        String communityId = person.getCommunityId();
        
        // set the caller side for the call.
        Address add = CallFactory.getInstance().createAddress();
        // The caller is looked up by the user id of the callee's community, so both sides of the
        // call use that community.
        Person p = PeopleUtil.getPerson(CommunityAdapter.getMyUserID(communityId), communityId);
        add.setParticipantName(p.getDisplayName());
        add.setParticipantId(p.getContactId());
        add.setCommunityId(communityId);
        if (endpoint != null && endpoint.getAddressUri() != null) {
            add.setAddressUri(endpoint.getAddressUri());
        }
        callees.add(add);

        // set the callee side for the call.
        String contactId = person.getContactId();
        add = CallFactory.getInstance().createAddress();
        add.setParticipantId(contactId);
        add.setParticipantName(person.getDisplayName());
        // The callee is always marked offline, since it is reached by number rather than through
        // presence.
        add.setIsOffline(true);
        // External people get no community id on their address.
        if (!person.isExternal()) add.setCommunityId(person.getCommunityId());
        // The placeholder text Messages.click_enter_num counts as no number, and so do blank input
        // and whitespace. Any of these shows the missing-number error.
        if (phoneNumber != null && phoneNumber.trim().length() > 0 && !phoneNumber.equals(Messages.click_enter_num)) {     
            add.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(phoneNumber));
            callees.add(add);
        } else {
            MessageDialog.openError(null, Messages.missing_phone_num_title, Messages.missing_phone_num);
            return c;
        }

        String callID = TelephonyUIPlugin.getRandomId();
        
        // As in telephonyDirectCall, without unified telephony the call is deferred and a place is
        // joined under the same call id. With it, the call starts now and its Call is returned.
        if (!CommunityAdapter.isSUTEnabled()) {
            // for non SUT case delay the call creation and join the place.
            TelephonyCallHandler.addDelayCreate(callID, (Address[])callees.toArray(new Address[callees.size()]));
            // join the place.
            String userName = ((Address)callees.get(1)).getParticipantName();
            String title = MessageFormat.format(Messages.title_call_with,new String[] {userName});
            TelephonyUtil.joinPlace(callID, communityId, title, null);
        } else {
            // start the call
            try { 
                c = TelephonyCallHandler.startCall(callID, (Address[])callees.toArray(new Address[callees.size()]), false);
            } catch (TelephonyServiceException e) {
                e.printStackTrace();
            }
        }
        return c;
    }
    
    /**
     * Calls a bare number; makeCall creates the telephone-number person for it.
     */
    public static Call makeCallUsingNumber(String phoneNumber) {
        return makeCall( null, phoneNumber);
    }

    /* Creates a telephone number person, named after a matching contact if one exists */
    public static Person createIPerson( String p )
    {
        // The date object is created but not read anywhere else in this method.
        PeopleServiceInternal peopleSvc = PeopleUtil.getPeopleService();
        Date date = new Date();

        PersonInternal person = null;
        String name = null;
        String label = null;
        String contactID = null;
        
        boolean exists = false;
        // Scans every contact's numbers and stops at the first match that isSamePhoneNumber
        // accepts. Both sides are trimmed, so spacing at the ends does not matter.
        List contacts = ContactMgr.getInstance().getAllContacts();
        for (Iterator iter = contacts.iterator(); iter.hasNext() && !exists ;) {
            Contact contact = (Contact) iter.next();
            List numbers = contact.getPhoneNumbers();
            for (Iterator iterator = numbers.iterator(); iterator.hasNext() && !exists; ) {
                PhoneNumber number = (PhoneNumber) iterator.next();
                if (TelephonyCoreUtil.isSamePhoneNumber(number.getValue().trim(), p.trim())) {
                    name = contact.getName().trim();
                    // When the contact name's only ':' is its first character, ": " and the number
                    // are appended to it. For example, a name of ":x" with number 12345 becomes
                    // ":x: 12345".
                    if (name.lastIndexOf(':') == 0) {
                        name += ": " + p;
                    }
                    label = number.getLabel().trim();
                    contactID = contact.getContactId();
                    exists = true;
                }
            }
        }
        // If no contact matched, the number itself becomes the name, with the external-number
        // label and a newly created external contact id.
        if (name == null || label == null || contactID == null) {
            name = p;
            label = Messages.external_num;
            contactID = TelephonyCoreUtil.createExternalNumberContactId();
        }
        
        // get or create the person in the telephony community
        person = (PersonInternal) peopleSvc.getPerson(contactID, CommunityAdapter.getTelephonyCommunity().getId(), true); // external and force a Person create
        // The person is fetched, or force-created, in the telephony community. Its display name is
        // set to the chosen name every time.
        person.setDisplayName(name);
        DirectoryInfo info = person.getDirectoryInfo();
        // Directory info is created with a "Name" entry only when the person has none, so existing
        // directory data is kept.
        if (info == null) {
        	info = new DirectoryInfoImpl();
        	info.put("Name", name);
        	person.setDirectoryInfo(info);
        }
        person.setIsTelephoneNumber(true);
        ContactStorage c = new ContactStorage();
        PhoneNumber n = new PhoneNumber();
        n.setLabel(label);
        n.setValue(p);
        // The number is also stored in contact storage under the person, which lets getTelephone
        // and isMultiplePhoneNumbersFound find it later.
        c.addPhoneNumber(person, n);
        return person;
    }

    /**
     * Determines whether an array of people can be added to a place for voice chat or video.
     * 
     * @param persons
     *            people to call
     * @param callType
     *            type of call to make (whether it be CTC, audio, or video
     * @return true if the participants can all be invited, false if not
     */
    public static boolean canCallParticipants( Person[] persons, String callType)
    {
        boolean allParticipantsEnabled = true;
        for (int i = 0; i < persons.length; i++) {
            // Uses &= rather than returning early, so canCall runs for every person. An empty
            // array gives true.
            allParticipantsEnabled &= canCall(persons[i], callType);
        }
        return allParticipantsEnabled;
    }

    /* determines if the person is enabled for the type of call specified */
    public static boolean canCall( Person person, String callType)
    {
        // The capability key depends on the call type: "voiceChat" for voice, the video chat
        // capability for video, "telephony" for c2c. Any other type keeps "" and is checked
        // against that.
        String capabilityKey = "";

        // check callType parameter to see what call type we're trying to place
        if (callType.equals("voice")) {
            capabilityKey = "voiceChat";
        } else if (callType.equals("video")) {
            capabilityKey = "com.ibm.st.capVideoChat";
        } else if (callType.equals("c2c")) {
            capabilityKey = "telephony";
        }

        // Click-to-call only checks that the person exists and is callable by status; the
        // "telephony" key is never tested. Voice and video also require the capability.
        if (callType.equals("c2c")) {
                if (person == null || 
                    !isCallable(person.getStatus(), callType)) {
                    return false;
                } else {
                    return true;
                }
        } else if (person == null || 
                !isCallable(person.getStatus(), callType) ||
                    !((PersonInternal) person).isCapabilitySupported(capabilityKey)) {
            return false;
        } else {
            return true;
        }
    }

    public static PersonInternal getPersonFromPhoneNumber( String number )
    {
    	// Contact storage is asked first. The cached people are only scanned when it finds nobody.
    	PersonInternal p = (new ContactStorage()).getPersonFromPhoneNumber(number);
    	if (p != null) {
    		return p;
    	} else {
    		// Both numbers are compared in unformatted form, so differences in punctuation or
    		// spacing do not prevent a match. The first exact match wins.
    		String unformattedNum = TelephonyCoreUtil.unformatPhoneNumber(number);
    		Person[] people = PeopleUtil.getPersons();
    		for (int i = 0; i < people.length; i++)
    		{
    			p = (PersonInternal) people[i];
    			DirectoryInfo info = p.getDirectoryInfo();
    			if (info != null) {
    				String phone = (String)info.get("Telephone");
    				if (phone != null && unformattedNum.equals(TelephonyCoreUtil.unformatPhoneNumber(phone))) {
    					// Records which directory number matched, in the person's data under
    					// "matchingPhoneNumber".
    					p.setData("matchingPhoneNumber", phone);
    					return p;
    				}
    			}
    		}
    		return null;
    	}
    }
    
    public static List getMatchingPersonsFromPhoneNumber( String number )
    {
    	ArrayList people = new ArrayList();    			
    	// Everything contact storage matches is taken first; the cached people are added after it.
    	people.addAll((new ContactStorage()).getMatchingPersonsFromPhoneNumber(number));
        String unformattedNum = TelephonyCoreUtil.unformatPhoneNumber(number);
        Person[] cachedPeople = PeopleUtil.getPersons();
		for (int i = 0; i < cachedPeople.length; i++)
		{
			PersonInternal p = (PersonInternal) cachedPeople[i];
			// Telephone-number persons are skipped here, since their numbers live in contact
			// storage, which was already searched.
			if (!p.isTelephoneNumber()) {
				DirectoryInfo info = p.getDirectoryInfo();
				if (info != null) {
					String phone = (String)info.get("Telephone");
				
					// Unlike getPersonFromPhoneNumber this is a substring test. An unformatted
					// query of "123" matches a directory number unformatting to "5551234".
					if (phone != null && TelephonyCoreUtil.unformatPhoneNumber(phone).indexOf(unformattedNum) >= 0) {
						p.setData("matchingPhoneNumber", phone);
				    	people.add(p);
					}
				}
		    }
		}
    	return people;
    }
    
    /**
     * True when the auto voice chat preference is on and at least one person needs a place. An
     * empty array gives false.
     */
    public static boolean needToCreatePlaceForUsers(Person[] persons) {
        if (!TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean(PREF_AUTO_VC_NON_SUT)) return false;

        for (int i = 0; i < persons.length; i++) {
            boolean needToCreate = needToCreatePlaceForUser(persons[i]);
            if (needToCreate) return true;
        }
        
        return false;
    }
    
    public static boolean needToCreatePlaceForUser(Person person) {
        // Status 0 never needs a place, whatever the product version or SUT state.
        if (person.getStatus() == 0) return false;
        String prodVersion = ((PersonInternal)person).getCapablityValue("com.ibm.st.cap.prodVersion");
        boolean not802 = false;
        // A missing product version capability counts like any version not starting with "8.0.2".
        // Such a person needs a place only when not a SUT user.
        if (prodVersion == null || !prodVersion.startsWith("8.0.2")) not802 = true;
        if (!TelephonyCoreUtil.isSutUser(person) && not802) return true;
        return false;
    }
    
    /**
     * Posts a many-to-many create event, and the processor handles it elsewhere. The display name
     * and invite list are set only when given, so null leaves them out of the event.
     */
    public static void joinPlace(String placeId, String communityId, String displayName, String[] contactIDs) {
        MessageEvent me = new MessageEvent(MessageEventConstants.ManyToManyCreate);
        me.setProperty("connectionUID", communityId);
        if (displayName != null) me.setProperty("displayName", displayName);
        me.setProperty("placeID", placeId); 
        if (contactIDs != null) me.setProperty("inviteList", contactIDs); 
        MessageProcessor.getInstance().postMessageEvent(me);
    }


    /**
     * Posts an event that opens a text chat with the person. A conversation id is included only
     * when given.
     */
    public static void chatWith(Person person, String convID) {
        MessageEvent me = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
        if (convID != null) me.setProperty("conversationID", convID);
        me.setProperty("partnerID", person.getContactId());    
        me.setProperty("connectionUID", person.getCommunityId());
        me.setProperty("partnerUID", person.getId());
        MessageProcessor.getInstance().postMessageEvent(me);
    }

    public static void sendEmailTo( Person[] persons )
    {
        // Uses the registered send-email group action when present. Groups are cleared so only the
        // given people are used; if the action is missing, nothing happens.
        GroupAction action = PeoplePlugin.getDefault().getGroupAction("com.ibm.collaboration.realtime.imhub.actions.SendEmailAction");
        if (action != null) {
            action.setGroups(null);
            action.setPersons(persons);
            action.run();
        }
    }

    public static boolean isMailAddressAvailable( PersonInternal person )
    {
        boolean isAvailable = false;
        
        // With no community logged in, availability depends only on the person having an email
        // address.
        if (!CommunityUtil.isAnyCommunityLoggedIn()) {
        	 if (person != null) {
                 String email = PeopleInternalUtil.getEmail(person);
                 if (email != null) isAvailable = true;
        	 }
        } else {
	        // Logged in, the person's community server version decides. getCommunity is called
	        // with person.getCommunityId(), so person must be non-null here.
	        CommunityInternal community = CommunityUtil.getCommunity(person.getCommunityId());
	        try {
	            String version = community.getServerVersion();
	            if (!"unknown".equals(version)) {
	                // Takes the text after the first comma as the minor number; without a comma
	                // the whole string is parsed. For example "8,7600" gives 7600, which is at
	                // least 0x1D4C (7500), so mail is available.
	                int pos = version.indexOf(",");
	                String minor = version.substring(pos + 1);
	                int minorInt = Integer.parseInt(minor);
	                if (minorInt >= 0x1D4C) isAvailable = true;
	            }
	        } catch (Exception e) {
	            isAvailable = false;
	        }
        }
        return isAvailable;
    }

    /**
     * synchronized so two threads cannot load the services at the same time. Each service sits in
     * its own try block, so one failure does not stop the others from loading.
     */
    public static synchronized void loadTelephonyServices()
    {
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.loading_telephony_service);
        try {
            ServiceHub.getService(CallManager.SERVICE_TYPE_CLICK_TO_CALL);
            // startListening is reached only when getting the click-to-call service did not throw.
            TelephonyCallHandler.startListening();
        } catch (Throwable e) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.getMessage(), e);
        }

        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.loading_voice_chat_service);
        try {
            ServiceHub.getService(CallManager.SERVICE_TYPE_VOICE_CHAT);
        } catch (Throwable e) {
            if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.getMessage(), e);
        }

        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.loading_video_chat_service);
        try {
            ServiceHub.getService(CallManager.SERVICE_TYPE_VIDEO_CHAT);
        } catch (Throwable e) {
            // A video chat failure is logged at WARNING, while the click-to-call and voice chat
            // failures above are logged at SEVERE.
            if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public static boolean isModerator( String callID )
    {
        try {
            // False for an unknown call, for a call where the local user is not a participant, and
            // when the call service throws.
            if (CallHandler.getCall(callID) != null && CallHandler.getCall(callID).getParticipant(CommunityAdapter.getMyUserID()) != null) return CallHandler.getCall(callID)
                    .getParticipant(CommunityAdapter.getMyUserID()).isModerator();
            else return false;
        } catch (TelephonyServiceException e) {
            return false;
        }
    }
    
    /**
     * Dates are shown in the Buddhist calendar in the Thai locale.
     */
    public static boolean isThai() {
        // Unlike the other language checks, this one reads the JVM default locale rather than the
        // locale ICU resolved.
        return "th".equals(java.util.Locale.getDefault().getLanguage()); //$NON-NLS-1$
    }

    /**
     * Closes the invite dialog during shutdown if its shell still exists and is not disposed.
     */
    public static void handleShutdown( )
    {
    	if (telephonyInviteDialog != null)
    	{
            if ( telephonyInviteDialog.getShell() != null && !telephonyInviteDialog.getShell().isDisposed())
            {
            	// close the open invite dialog.
            	telephonyInviteDialog.close();
            }
    	}
    }
    
    public static Person[] removeMyPerson( Person[] persons )
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < persons.length; i++) {
            // The local user is matched by contact id, unlike startCall, which compares Person
            // identity. The result is always a new array.
            if (!persons[i].getContactId().equals(CommunityAdapter.getMyUserID())) list.add(persons[i]);
        }
        return (Person[])list.toArray(new Person[list.size()]);
    }
    
    public static boolean ExceedsMaxParticipants(String callId, int numnewParticipants)
    {
    	// Checks against the telephony call manager's limit; the three-argument form picks the
    	// VoIP limit for voice chat.
    	return ExceedsMaxParticipants(callId, numnewParticipants, false);
    }
    
    public static boolean ExceedsMaxParticipants(String callId, int numnewParticipants, boolean isVoiceChat)
    {
        int totalParticipants = 0;
        int maxusers = 0;
        int currentinvited = 0;

        // Uses the count of people already invited to an existing call. If the service throws,
        // maxusers stays 0 and any positive total is reported as too many.
        try {
            if (callId != null)
                currentinvited = CallHandler.getCall(callId).getParticipantInvitedCount();
            
            if (isVoiceChat)
                maxusers = VoipCallHandler.getCallManager().getMaximumUsers();
            else
                maxusers = TelephonyCallHandler.getCallManager().getMaximumUsers();

         } catch (TelephonyServiceException e1) {
         }

        
        //Get the total number of participants (old plus new).
        if (callId != null)
            totalParticipants = currentinvited + numnewParticipants;
        else
            totalParticipants = numnewParticipants;

        // Strictly greater than the maximum: with 3 invited, 2 new and a limit of 5, the total of
        // 5 is allowed, while a limit of 4 is exceeded.
        if (totalParticipants > maxusers)
            return true;
        
        return false;     
    }
    
    public static boolean isAllFromSameCommunity(Person[] persons) {
        String communityId = null;
        boolean allFromSameCommunity = true;
        
        for (int i = 0; i < persons.length; i++) {
            if (communityId == null) communityId = persons[i].getCommunityId();
            // The first person's community is the reference, and &= keeps checking every person.
            // An empty array gives true.
            allFromSameCommunity &= communityId.equals(persons[i].getCommunityId());
        }
        return allFromSameCommunity;
    }
    
    public static void closeAssociatedChatWindow(String callID) {
        final ImChatWindowHandler window = ImChatPlugin.getChatWindowFromPlaceID(callID);
        if (window != null) {
            // setMinimizeOnClose(false) is set before closing, so the window really closes instead
            // of minimising.
            window.setMinimizeOnClose(false);
            if (!OSUtils.isMac())
                window.close();
            else {
                // On the Mac the window is not closed; its shell is brought to the front instead.
                final Shell shell = window.getShell();
                // On the Mac the chat window is not closed. A system UIJob, scheduled 250 ms
                // later, un-minimises the shell, forces it active and focused, and then activates
                // its first child shell.
                UIJob job = new UIJob("forceFocus") { //$NON-NLS-1$
                    public IStatus runInUIThread(IProgressMonitor arg0) {
                        if (shell != null && !shell.isDisposed()) {
                            if (shell.getMinimized()) shell.setMinimized(false);
                            shell.forceActive();
                            shell.forceFocus();
                            // bring the first child shell to the front.
                            Shell parent[] = shell.getShells();
                            if (parent != null && parent.length > 0) parent[0].forceActive();
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.setSystem(true);
                job.schedule(250);
            }
        }
    }

    /**
     * Puts the black title bar of the pop-up dialogs on top of parent: the title in white bold,
     * indented by margin pixels. Returns the bar.
     */
    public static Composite createTopBlackCompositeForPopUpDialogs(Composite parent, String title, int margin)
    {
        // The black background comes from a system colour. Left and right padding equal margin,
        // and the bar fills the width but not the height of its parent.
        Composite top = new Composite(parent, SWT.NONE);
        top.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = margin;
        layout.marginRight = margin;
        top.setLayout(layout);
        top.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Label label = new Label(top, SWT.WRAP);
        // A null title shows as an empty label. SWT.WRAP lets long titles wrap within the bar.
        label.setText(title != null ? title : "");
        label.setBackground(top.getBackground());
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        label.setFont(JFaceResources.getBannerFont());
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return top;
    }

    /**
     * The pop-up dialogs' title bar with the default margin of 20 pixels.
     */
    public static Composite createTopBlackCompositeForPopUpDialogs(Composite parent, String title)
    {
        return createTopBlackCompositeForPopUpDialogs(parent, title, 20);
    }

    /**
     * The local user in the telephony community while unified telephony is on, else null.
     */
    public static PersonInternal getLocalSUTUser()
    {
        CommunityInternal community = CommunityAdapter.getTelephonyCommunity();
        // Null when unified telephony is off or no telephony community exists; otherwise the local
        // person of that community.
        if (!CommunityAdapter.isSUTEnabled() || community == null)
            return null;
        return PeopleUtil.getLocalPerson(community);
    }

    /**
     * The local user while the computer softphone or own-phone control is on for the local
     * community, else null.
     */
    public static PersonInternal getLocalSUTLiteUser()
    {
        PersonInternal me = PeopleUtil.getLocalPerson();
        if (me == null)
            return null;
        String communityId = me.getCommunityId();
        // The user is returned when either the lite softphone mode or own-phone control is enabled
        // for the user's community.
        if (com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil.isSutLiteEnabled(communityId)
                || com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil.isFPCCEnabled(communityId))
            return me;
        return null;
    }

    /**
     * The unified number the telephony server gave the local user, or null.
     */
    public static String getMyUnifiedNumber()
    {
        // Null without a SUT user. Otherwise the number is read from that user's unified number
        // capability, which can itself be null.
        PersonInternal me = getLocalSUTUser();
        if (me == null)
            return null;
        return me.getCapablityValue(com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil.CAPABILITY_SUT_UNIFIED_NUMBER);
    }

    /**
     * Whether SIP addresses may be entered as numbers: a call service allowed in the local
     * community supports them.
     */
    public static boolean isAllowSipUri()
    {
        PersonInternal me = PeopleUtil.getLocalPerson();
        if (me == null)
            return false;
        // True as soon as one provider allowed in the local user's community supports SIP URIs.
        // With no local person it is false.
        for (com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider sp : ServiceProviderUtil.getAllowedProviders(me.getCommunityId())) {
            if (sp.isSipUriSupported())
                return true;
        }
        return false;
    }

    /**
     * The index in the text of its mnemonic character (the one after a single '&'), or -1.
     */
    public static int getMnemonicCharacter(String text)
    {
        if (text == null)
            return -1;
        // The loop stops one before the end, so a trailing '&' has nothing after it and is
        // ignored. "&&" is an escaped ampersand and is skipped in pairs. For "&&Save &As" the
        // result is 8, the index of 'A'.
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '&') {
                if (text.charAt(i + 1) != '&')
                    return i + 1;
                i++;
            }
        }
        return -1;
    }

    /**
     * Opens the call invitation with the given people already in it.
     */
    public static void openTelephonyInviteDialog(Person[] persons, boolean isVoiceChat)
    {
        // Follows the same single-dialog rule as showInvite. The preset people and voice chat mode
        // are applied before open().
        if (telephonyInviteDialog == null) {
            telephonyInviteDialog = new TelephonyInviteDialog(null, 0);
            if (isVoiceChat) {
                telephonyInviteDialog.setVoiceChat(true);
                // In voice chat mode the dialog is limited to the local person's community.
                telephonyInviteDialog.setCommunity(PeopleUtil.getLocalPerson().getCommunityId());
            }
            if (persons != null)
                telephonyInviteDialog.setPersons(persons);
            telephonyInviteDialog.open();
            telephonyInviteDialog = null;
        } else {
            telephonyInviteDialog.getShell().setFocus();
        }
    }

    /**
     * Calls makeCall with "voice", so a single person still goes through the status warnings.
     */
    public static void startAudioCall(Person[] persons)
    {
        makeCall(persons, false, "voice"); //$NON-NLS-1$
    }

    public static void startVideoCall(Person[] persons)
    {
        // Calls makeCall with "video", with the same warnings.
        makeCall(persons, false, "video"); //$NON-NLS-1$
    }

    /**
     * Whether SIP numbers may be entered; see isAllowSipUri.
     */
    public static boolean isSipNumberAllowed()
    {
        return isAllowSipUri();
    }

    /**
     * Whether a camera is chosen in the video preferences.
     */
    public static boolean isVideoCameraAvailable()
    {
        // A camera name made only of whitespace counts as none chosen.
        String camera = com.ibm.collaboration.realtime.telephony.ui.preferences.VideoPreferences.getCamera();
        return camera != null && camera.trim().length() > 0;
    }

    /**
     * The participants of the call that are active in it; empty for an
     * unknown call.
     */
    public static com.ibm.collaboration.realtime.telephony.Participant[] getConnectedParticipants(String callId)
    {
        List result = new ArrayList();
        // For an unknown call id the result is an empty array, never null.
        Call call = CallHandler.getCall(callId);
        if (call != null) {
            try {
                for (Object o : call.getParticipants()) {
                    com.ibm.collaboration.realtime.telephony.Participant p = (com.ibm.collaboration.realtime.telephony.Participant) o;
                    // Only active participants are kept. If reading the participants throws, the
                    // error is logged at FINE and whatever was collected so far is returned.
                    if (p.isActive())
                        result.add(p);
                }
            } catch (TelephonyServiceException e) {
                logger.log(Level.FINE, e.getMessage(), e);
            }
        }
        return (com.ibm.collaboration.realtime.telephony.Participant[]) result.toArray(new com.ibm.collaboration.realtime.telephony.Participant[result.size()]);
    }

    /**
     * The video resolution the call's devices use, or null when it can't be read.
     */
    public static com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution getVideoResolution(String callId)
    {
        Call call = CallHandler.getCall(callId);
        // Only CallInternal calls expose a device controller. Any other call, or a failure reading
        // the resolution, returns null.
        if (call instanceof com.ibm.collaboration.realtime.telephony.internal.CallInternal) {
            try {
                return ((com.ibm.collaboration.realtime.telephony.internal.CallInternal) call).getAudioVideoDeviceController().getResolution();
            } catch (TelephonyServiceException e) {
                logger.log(Level.FINE, e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Applies the style sheet at cssPath in the bundle through the theme service; not in high
     * contrast, where the system colours stay.
     */
    public static void initializeThemesCSS(String cssPath, org.osgi.framework.Bundle bundle)
    {
        // High contrast keeps the system colours, so no style sheet is applied then; a null bundle
        // also does nothing.
        if (com.ibm.collaboration.realtime.ui.util.SwtUtils.usingHighContrast() || bundle == null)
            return;
        java.net.URL css = bundle.getEntry(cssPath);
        // The theme service is taken from the UI plugin when that plugin exists. The style sheet
        // is applied only when both the file and the service are found.
        com.ibm.rcp.jface.themes.IThemeService service = com.ibm.collaboration.realtime.ui.UiPlugin.getDefault() != null
                ? com.ibm.collaboration.realtime.ui.UiPlugin.getDefault().getThemeService() : null;
        if (css != null && service != null)
            service.applyUserStyleSheet(css);
    }
}
