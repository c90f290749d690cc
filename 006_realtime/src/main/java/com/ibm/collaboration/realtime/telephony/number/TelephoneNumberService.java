package com.ibm.collaboration.realtime.telephony.number;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Finds the telephone number to dial for an address, using the dialing prefixes and extension
 * delimiters of the site. Registered on the service hub under {@link #SERVICE_TYPE}, optionally
 * with a community host as subtype.
 */
public interface TelephoneNumberService {

	public static final String SERVICE_TYPE = TelephoneNumberService.class.getName();

	public String getTelephoneNumber(Address address) throws TelephonyServiceException;

	public String getExtensionDelimiters();

	public void setExtensionDelimiters(String delimiters);

	public String getInternationalPrefixes();

	public void setInternationalPrefixes(String prefixes);

	public String getNationalPrefixes();

	public void setNationalPrefixes(String prefixes);
}
