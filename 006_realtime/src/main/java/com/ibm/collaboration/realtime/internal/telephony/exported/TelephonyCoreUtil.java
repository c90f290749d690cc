package com.ibm.collaboration.realtime.internal.telephony.exported;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STAttribute;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlacesService;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * The <code>Sametime Telephony Core API</code> utility class.
 * 
 */
public class TelephonyCoreUtil {

	/**
	 * The Sametime - SUT capability URN string.
	 */
	public final static String								CAPABILITY_SUT						= "com.ibm.st.capSti";							//$NON-NLS-1$

	/**
	 * Place attribute key that marks a video place. isVideoPlace and setIsVideoPlace must use the
	 * same key.
	 */
	private final static int								VIDEO_ATTRIBUTE_KEY					= 61385;

	/**
	 * Logger named after this package.
	 */
	private final static Logger								logger								= Logger.getLogger(TelephonyCoreUtil.class.getPackage().getName());

	/**
	 * The number of ringing seconds before a call is automatically dismissed.
	 */
	private static int										_defaultRingNoAnswerSeconds			= 10;

	/**
	 * The default 'maximum' upstream video bit rate.
	 */
	private static int										_maxVideoBitRate					= 0;

	private TelephonyCoreUtil() {

		// Empty
	}


	/**
	 * Converts a phone number to a "tel:" URI holding the unformatted phone number, keeping a
	 * leading "+". The parameter <code>phone</code> is a telephone number or a SIP URI. If it is a
	 * SIP URI or a phone number that already starts with "tel:", that same address will be
	 * returned.
	 * 
	 * @param phone
	 *            a phone number
	 * @return a phone number in the form of a URI
	 */
	public static String convertPhoneNumberToAddressUri(String phone) {

		// phone must not be null. "tel:", "sip:" and "sips:" addresses are returned as they are.
		if (!phone.startsWith("tel:") && !isSipUri(phone)) { //$NON-NLS-1$
			// The extra 4 characters of capacity leave room for "tel:".
			StringBuffer newPhone = new StringBuffer(phone.length() + 4);
			newPhone.append("tel:"); //$NON-NLS-1$

			// A leading '+' is kept ahead of the unformatted digits, so "+15551234" becomes
			// "tel:+15551234".
			if (phone.length() > 0 && phone.charAt(0) == '+') {
				newPhone.append('+');
				phone = phone.substring(1);
			}

			newPhone.append(unformatPhoneNumber(phone));
			return newPhone.toString();
		} else {
			return phone;
		}

	}


	/**
	 * Creates an external participant contact identifier.
	 * 
	 * @return an external participant contact identifier
	 */
	public static String createExternalNumberContactId() {

		return PeopleUtil.createContactId("telephoneNumber"); //$NON-NLS-1$
	}


	/**
	 * Formats a phone number for display.
	 */
	public static String formatPhoneNumber(String phone) {

		// Null formats as an empty string, and URIs are returned without formatting.
		if (null == phone) {
			return ""; //$NON-NLS-1$
		}

		if (phone.startsWith("tel:") || isSipUri(phone)) { //$NON-NLS-1$
			return phone;
		}


		// Fill the output from the end, walking the format and the phone number backwards
		String formatString = Messages.phone_number_display_format;
		// The first loop writes at most one character per format character, and the second loop
		// writes at most one per remaining phone character. Together they can never run past this
		// buffer.
		int buflen = formatString.length() + phone.length();

		char[] outputBuffer = new char[buflen];


		int phoneIndex = phone.length() - 1;
		int outputIndex = buflen - 1;
		int formatIndex = formatString.length() - 1;

		int firstDigitOutputIndex = -1;
		// The output is filled from the right, so the last digits line up with the end of the
		// format. In the format, 'd' takes one digit and any other character is copied literally.
		// Characters in phone that are not digits are skipped. With the format "(ddd) ddd-dddd",
		// "5551234" gives "555-1234".
		while (formatIndex >= 0 && phoneIndex >= 0) {
			char formatChar = formatString.charAt(formatIndex);
			if (formatChar == 'd') {
				// Take a character from the phone number string
				char phoneChar = phone.charAt(phoneIndex);
				if (Character.isDigit(phoneChar)) {
					firstDigitOutputIndex = outputIndex;
					outputBuffer[outputIndex--] = phoneChar;
					// Done skipping past this 'd'
					formatIndex--;
				}
				// Move to the previous digit
				phoneIndex--;
			} else {
				outputBuffer[outputIndex--] = formatChar;
				formatIndex--;
			}
		}

		// Finish any remaining phone digits
		while (phoneIndex >= 0) {
			char phoneChar = phone.charAt(phoneIndex--);
			if (Character.isDigit(phoneChar)) {
				firstDigitOutputIndex = outputIndex;
				outputBuffer[outputIndex--] = phoneChar;
			}
		}

		// When the input holds no decimal digit at all, the result is "". Letters are not mapped
		// to digits here.
		if (firstDigitOutputIndex == -1) {
			return ""; //$NON-NLS-1$
		}
		// The result starts at the first digit written. A literal written before that digit is
		// dropped, so "x1234" with the format "ddd-dddd" gives "1234", not "-1234".
		return new String(outputBuffer, firstDigitOutputIndex, buflen - firstDigitOutputIndex);
	}


	/**
	 * Returns the default number of ringing seconds before a call is automatically dismissed.
	 * 
	 * @return the default number of ringing seconds before a call is automatically dismissed
	 */
	public static int getDefaultRingNoAnswerSeconds() {

		return _defaultRingNoAnswerSeconds;
	}


	/**
	 * Checks to see if the phone number is an emergency phone number. A leading "tel:" and "+"
	 * are removed and the number is unformatted before it is compared.
	 * 
	 * @param phone
	 *            a phone number
	 * 
	 * @return the phone number is an emergency phone number
	 * @see #isSamePhoneNumber
	 */
	public static boolean isEmergencyPhoneNumber(String phone) {

		if (phone != null) {
			// "tel:" and a leading '+' are stripped, then the number is unformatted and compared
			// exactly with each entry of the localized list.
			String number = unformatPhoneNumber(removePrefix(phone, null));
			StringTokenizer numbers = new StringTokenizer(Messages.emergency_phone_numbers, Messages.emergency_phone_number_separator);

			while (numbers.hasMoreTokens()) {
				if (number.equals(numbers.nextToken())) {
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * Checks to see if the contact identifier is an external participant contact identifier.
	 * 
	 * @param contactId
	 *            a string containing a contact identifier
	 * @return <code>true</code> only if <code>id</code> represents a contact identifier for an
	 *         external participant; otherwise, <code>false</code> is returned for all other
	 *         contacts, including <code>null</code> references
	 */
	public static boolean isExternalNumberContactId(String contactId) {

		if (contactId != null) {
			if ("telephoneNumber".equals(PeopleUtil.getPersonTypeFromContactId(contactId))) { //$NON-NLS-1$
				return true;
			}

			// The prefix is lowercased, but contactId is compared case-sensitively. A digit must
			// follow the prefix, so the bare prefix alone does not match.
			String prefix = Messages.external_num.toLowerCase();
			int prefixLength = prefix.length();

			if (contactId.startsWith(prefix) && contactId.length() > prefixLength && Character.isDigit(contactId.charAt(prefixLength))) {
				return true;
			}

			// Fall back to treating the identifier as a phone number
			return isPhoneNumber(contactId);
		}

		return false;
	}


	/**
	 * Returns true if the input character is a digit or formatting character.
	 * 
	 * @param c
	 *            the input character
	 * @return true or false
	 */
	public static boolean isPhoneCharacter(char c) {

		return isPhoneDigit(c) || isPhoneFormattingCharacter(c);
	}


	/**
	 * Returns true if the character string is a phone number; that is, if it is a "tel:" or SIP
	 * URI, or if the first character is a digit, a plus or an opening parenthesis and the rest
	 * contains only digits and formatting characters.
	 * 
	 * @param phone
	 * @return true if the character string is a phone number
	 */
	public static boolean isPhoneNumber(String phone) {

		if (null == phone) {
			return false;
		}

		// Surrounding whitespace is ignored.
		String num = phone.trim();

		if (num.length() == 0) {
			return false;
		}

		if (num.startsWith("tel:") || isSipUri(num)) { //$NON-NLS-1$
			return true;
		}

		char c = num.charAt(0);

		// '+' is allowed only as the first character. Later characters must be digits, ',', '#',
		// '*', '!', formatting characters or letters found in the localized letter lists.
		if (!Character.isDigit(c) && c != '+' && c != '(' && c != '（') {
			return false;
		}

		for (int i = 1; i < num.length(); i++) {
			if (!isPhoneCharacter(num.charAt(i))) {
				return false;
			}
		}

		return true;
	}


	/**
	 * Compares two phone numbers to see if they "represent" the same phone number.
	 * 
	 * @param phone1
	 * @param phone2
	 * 
	 * @return true if the phone numbers represent the same phone number
	 * @see #isSamePhoneNumber(String, String, String)
	 */
	public static boolean isSamePhoneNumber(String phone1, String phone2) {

		return isSamePhoneNumber(phone1, phone2, null);
	}


	/**
	 * Compares two phone numbers to see if they "represent" the same phone number. A leading
	 * "tel:", a leading "+" and then <code>prefix</code> are removed from both numbers, which are
	 * then compared unformatted. SIP URIs are only equal if the strings are equal. If
	 * <code>prefix</code> is <code>null</code> then no prefix is removed.
	 * 
	 * @param phone1
	 *            a phone number
	 * @param phone2
	 *            the phone number to be compared to <code>phone1</code>
	 * @param prefix
	 *            an optional phone number prefix (e.g. "0"), used to have the phone numbers be
	 *            considered the same if the difference between them consists only of this prefix
	 * 
	 * @return true if the phone numbers represent the same phone number
	 */
	public static boolean isSamePhoneNumber(String phone1, String phone2, String prefix) {

		if (phone1 == null && phone2 == null) {
			return true;
		}

		if (phone1 == null || phone2 == null) {
			return false;
		}

		// Identical strings match first, so equal SIP URIs count as the same number.
		if (phone1.equals(phone2)) {
			return true;
		}

		// Otherwise, any SIP URI makes the numbers different.
		if (isSipUri(phone1) || isSipUri(phone2)) {
			return false;
		}

		// With the prefix "0", "tel:+0555" and "555" both reduce to "555" and match.
		return unformatPhoneNumber(removePrefix(phone1, prefix)).equals(unformatPhoneNumber(removePrefix(phone2, prefix)));
	}


	/**
	 * Returns true if and only if the {@link #CAPABILITY_SUT} is supported for the person,
	 * determined based on the person's capabilities.
	 * 
	 * @param person
	 *            the person in question
	 * 
	 * @return true if the SUT capability is supported for the person
	 */
	public static boolean isSutUser(Person person) {

		if (person != null) {
			// person must be a PersonInternal, or the cast throws ClassCastException.
			return ((PersonInternal) person).isCapabilitySupported(CAPABILITY_SUT);
		} else {
			return false;
		}
	}


	/**
	 * Checks to see if a STE place holds video.
	 * <p>
	 * Checks for a '<code>video:</code>' prefix on <code>placeId</code>, otherwise for the place
	 * attribute 61385 on the place. The place is entered if needed.
	 * </p>
	 * 
	 * @param placeId
	 *            the name of the STE place
	 * @param communityId
	 *            the community id for the Sametime protocol session
	 * 
	 * @return true if the place is a video place
	 */
	public static boolean isVideoPlace(String placeId, String communityId) {

		if (logger.isLoggable(Level.FINE)) {
			Object[] args = {
					placeId,
					communityId
			};
			logger.log(Level.FINE, NLS.bind(LogMessages.isVideoPlace_called, args));
		}
		if (placeId == null || communityId == null) {
			return false;
		}
		// A "video:" prefix answers true without contacting the community session.
		if (placeId.indexOf("video:") == 0) { //$NON-NLS-1$
			return true;
		}
		// With no protocol session for the community, the result is false.
		STSession stsession = getSTSession(communityId);
		if (stsession != null) {
			PlacesService placesService = (PlacesService) stsession.getCompApi("com.lotus.sametime.places.PlacesComp"); //$NON-NLS-1$
			Place place = placesService.createPlace(placeId, placeId, EncLevel.ENC_LEVEL_DONT_CARE, 0, (short) 2);
			if (place != null) {
				// Checking enters the place if needed, and this method never leaves it again.
				if (!place.isInPlace()) {
					place.enter("", (short) 1, true); //$NON-NLS-1$
				}
				Enumeration attrs = place.getAttributes();
				if (attrs != null) {
					while (attrs.hasMoreElements()) {
						STAttribute attr = (STAttribute) attrs.nextElement();
						// Only the attribute key is checked; its value is ignored.
						if (attr != null && attr.getKey() == VIDEO_ATTRIBUTE_KEY) {
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, LogMessages.isVideoPlace_found);
							}
							return true;
						}
					}
				}
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.isVideoPlace_not_found);
		}
		return false;
	}


	/**
	 * Sets whether an STE place is a video place or not. Sets or removes the place attribute
	 * 61385, which is checked by isVideoPlace.
	 * 
	 * @param placeId
	 * @param communityId
	 *            the community ID for this STE session
	 * 
	 */
	public static void setIsVideoPlace(String placeId, String communityId, boolean isVideoPlace) {

		if (logger.isLoggable(Level.FINE)) {
			Object[] args = {
					placeId,
					communityId,
					new Boolean(isVideoPlace)
			};
			logger.log(Level.FINE, NLS.bind(LogMessages.setIsVideoPlace_called, args));
		}
		// Null arguments, or a missing session, make this call do nothing.
		if (placeId == null || communityId == null) {
			return;
		}
		STSession stsession = getSTSession(communityId);
		if (stsession != null) {
			PlacesService placesService = (PlacesService) stsession.getCompApi("com.lotus.sametime.places.PlacesComp"); //$NON-NLS-1$
			Place place = placesService.createPlace(placeId, placeId, EncLevel.ENC_LEVEL_DONT_CARE, 0, (short) 2);
			if (place != null) {
				if (!place.isInPlace()) {
					place.enter("", (short) 1, true); //$NON-NLS-1$
				}
				// Only the attribute changes. A place whose ID starts with "video:" still reports
				// video after the attribute is removed.
				if (isVideoPlace) {
					place.changeAttribute(new STExtendedAttribute(VIDEO_ATTRIBUTE_KEY));
				} else {
					place.removeAttribute(VIDEO_ATTRIBUTE_KEY);
				}
			}
		}
	}


	/**
	 * Sets the default number of ringing seconds before a call is automatically dismissed.
	 * 
	 * @param seconds
	 *            the default number of ringing seconds before a call is automatically dismissed
	 */
	public static void setDefaultRingNoAnswerSeconds(int seconds) {

		// No range check is made. The value is static and shared by every caller.
		_defaultRingNoAnswerSeconds = seconds;
	}


	/**
	 * Removes all formatting from a phone number. Converts the phone number to a simple digit
	 * string.
	 * 
	 * @param phone
	 * @return the unformatted phone number
	 */
	public static String unformatPhoneNumber(String phone) {

		// phone must not be null.
		StringBuffer unformattedPhone = new StringBuffer(phone.length());

		int i = 0;
		// Only a leading '+' is kept; a '+' later in the number is dropped.
		if (phone.length() > 0 && phone.charAt(0) == '+') {
			unformattedPhone.append('+');
			i++;
		}

		while (i < phone.length()) {
			char c = phone.charAt(i++);
			if (Character.isDigit(c)) {
				unformattedPhone.append(c);
			} else if (Messages.phone_digit_2_letters.indexOf(c) >= 0) {
				unformattedPhone.append('2');
			} else if (Messages.phone_digit_3_letters.indexOf(c) >= 0) {
				unformattedPhone.append('3');
			} else if (Messages.phone_digit_4_letters.indexOf(c) >= 0) {
				unformattedPhone.append('4');
			} else if (Messages.phone_digit_5_letters.indexOf(c) >= 0) {
				unformattedPhone.append('5');
			} else if (Messages.phone_digit_6_letters.indexOf(c) >= 0) {
				unformattedPhone.append('6');
			} else if (Messages.phone_digit_7_letters.indexOf(c) >= 0) {
				unformattedPhone.append('7');
			} else if (Messages.phone_digit_8_letters.indexOf(c) >= 0) {
				unformattedPhone.append('8');
			} else if (Messages.phone_digit_9_letters.indexOf(c) >= 0) {
				unformattedPhone.append('9');
			} else if (Messages.phone_digit_0_letters.indexOf(c) >= 0) {
				unformattedPhone.append('0');
			} else if (Messages.phone_digit_1_letters.indexOf(c) >= 0) {
				unformattedPhone.append('1');
			} else if (isPhoneDigit(c)) {
				unformattedPhone.append(c);
			}
		}

		return unformattedPhone.toString();
	}


	private static STSession getSTSession(String communityId) {

		if (communityId != null) {
			return (STSession) CommunityUtil.getProtocolSession(communityId);
		}
		return null;
	}


	/**
	 * A dialable character is a decimal digit, one of ',', '#', '*' or '!', or any character in a
	 * localized letter list.
	 */
	private static boolean isPhoneDigit(char c) {

		return (Character.isDigit(c) || c == ',' || c == '#' || c == '*' || c == '!' || Messages.phone_digit_2_letters.indexOf(c) >= 0
				|| Messages.phone_digit_3_letters.indexOf(c) >= 0 || Messages.phone_digit_4_letters.indexOf(c) >= 0 || Messages.phone_digit_5_letters.indexOf(c) >= 0 || Messages.phone_digit_6_letters.indexOf(c) >= 0 || Messages.phone_digit_7_letters.indexOf(c) >= 0 || Messages.phone_digit_8_letters.indexOf(c) >= 0 || Messages.phone_digit_9_letters.indexOf(c) >= 0 || Messages.phone_digit_0_letters.indexOf(c) >= 0 || Messages.phone_digit_1_letters.indexOf(c) >= 0);
	}


	private static boolean isPhoneFormattingCharacter(char c) {

		// The fullwidth hyphen and parentheses are accepted alongside their ASCII forms.
		return (c == '-' || c == '.' || c == ' ' || c == '(' || c == ')' || c == '－' || c == '（' || c == '）');
	}


	private static boolean isSipUri(String value) {

		// Returns false for null. The match is case-sensitive, so "SIP:" is not treated as a SIP
		// URI.
		return value != null && (value.startsWith("sip:") || value.startsWith("sips:"));
	}


	/**
	 * value must not be null. Each of "tel:", '+' and prefix is removed at most once, in that
	 * order. For example, "tel:+0123" with the prefix "0" gives "123".
	 */
	private static String removePrefix(String value, String prefix) {

		if (value.startsWith("tel:")) { //$NON-NLS-1$
			value = value.substring("tel:".length()); //$NON-NLS-1$
		}

		if (value.startsWith("+")) { //$NON-NLS-1$
			value = value.substring(1);
		}

		if (prefix != null && value.startsWith(prefix)) {
			value = value.substring(prefix.length());
		}

		return value;
	}


	/**
	 * Sets the default "maximum" upstream video bit rate.
	 * 
	 * @param maxVideoBitRate
	 */
	public static void setMaxVideoBitRate(int maxVideoBitRate) {

		_maxVideoBitRate = maxVideoBitRate;
	}


	/**
	 * Returns the default "maximum" upstream video bit rate.
	 * 
	 * @return the default "maximum" upstream video bit rate
	 */
	public static int getMaxVideoBitRate() {

		return _maxVideoBitRate;
	}



}
