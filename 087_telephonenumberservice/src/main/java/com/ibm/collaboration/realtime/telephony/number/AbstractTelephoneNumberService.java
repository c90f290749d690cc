/*
 * Turns a telephony Address into a dialable number. The URI is cut to the part between the first
 * ':' and the first '@', then the number is transformed. transformTelephoneNumber stops at the
 * first extension delimiter, keeps digits and only a leading '+', and then may replace that '+'
 * with the first configured international prefix. An empty result, like a missing URI, is reported
 * as TelephonyServiceException. Subclasses can override the transform, and the setters change the
 * delimiters and prefix lists it uses.
 */
package com.ibm.collaboration.realtime.telephony.number;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Base telephone-number service: takes the number out of an address URI (tel:, sip: or sips:),
 * cuts off an extension at the first extension delimiter, keeps only dialable characters and
 * replaces a leading '+' with the first international prefix. Prefix lists are comma separated.
 */
public abstract class AbstractTelephoneNumberService implements TelephoneNumberService {

	/**
	 * Any single character listed here ends the number, so "x", "X", ";" and "," all start an
	 * extension.
	 */
	private String extensionDelimiters = "xX;,";
	private String internationalPrefixes = "+";
	private String nationalPrefixes = "";

	public String getTelephoneNumber(Address address) throws TelephonyServiceException {
		// A null address is treated the same as a missing or empty URI.
		String uri = address == null ? null : address.getAddressUri();
		if (uri == null || uri.length() == 0) {
			throw new TelephonyServiceException("Address has no URI");
		}
		String number = uri;
		// For example, "sip:+1 555 0100x12@host" loses "sip:" here and "@host" below, leaving "+1
		// 555 0100x12".
		int colon = number.indexOf(':');
		if (colon >= 0) {
			number = number.substring(colon + 1);
		}
		int at = number.indexOf('@');
		if (at >= 0) {
			number = number.substring(0, at);
		}
		String result = transformTelephoneNumber(number);
		// A URI with no digits before its first delimiter gives an empty string and is rejected
		// here.
		if (result == null || result.length() == 0) {
			throw new TelephonyServiceException("No telephone number in " + uri);
		}
		return result;
	}

	public String getExtensionDelimiters() {
		return extensionDelimiters;
	}

	public void setExtensionDelimiters(String delimiters) {
		// Null becomes "". With no delimiters at all, no character can end the number early.
		this.extensionDelimiters = delimiters == null ? "" : delimiters;
	}

	public String getInternationalPrefixes() {
		return internationalPrefixes;
	}

	public void setInternationalPrefixes(String prefixes) {
		this.internationalPrefixes = prefixes == null ? "" : prefixes;
	}

	public String getNationalPrefixes() {
		return nationalPrefixes;
	}

	public void setNationalPrefixes(String prefixes) {
		this.nationalPrefixes = prefixes == null ? "" : prefixes;
	}

	protected String transformTelephoneNumber(String incomingNumber) {
		if (incomingNumber == null) {
			return null;
		}
		StringBuffer number = new StringBuffer();
		for (int i = 0; i < incomingNumber.length(); i++) {
			char c = incomingNumber.charAt(i);
			// Everything from the first delimiter onward is dropped, so "+1 555 0100x12" stops
			// before "x12".
			if (extensionDelimiters.indexOf(c) >= 0) {
				break;
			}
			// A '+' is kept only before any other character has been kept, giving "+15550100" for
			// the example above.
			if (Character.isDigit(c) || (c == '+' && number.length() == 0)) {
				number.append(c);
			}
		}
		if (number.length() > 0 && number.charAt(0) == '+') {
			// Only the first comma-separated entry is used, trimmed. With "00, 011" the '+'
			// becomes "00", giving "0015550100". With "" the first entry is empty and the '+' is
			// simply removed.
			String first = internationalPrefixes.split(",")[0].trim();
			if (!"+".equals(first)) {
				number.replace(0, 1, first);
			}
		}
		return number.toString();
	}
}
