/*
 * Checks that the sample telephone number service turns an address URI into a dialable number, and
 * that an address without a number makes it throw.
 */
package com.ibm.collaboration.realtime.sample.telephonenumberservice;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.internal.telephony.exported.AddressImpl;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * The sample service gives the base lookup's number for an address, and its failure unchanged.
 */
public class SampleTelephoneNumberServiceTest {

	@Test
	void takesNumberFromAddressUri() throws Exception {
		SampleTelephoneNumberService service = new SampleTelephoneNumberService();
		service.setInternationalPrefixes("00");
		AddressImpl address = new AddressImpl();
		address.setAddressUri("sip:+1 (555) 123-4567x89@pbx.local");
		// With the prefix 00, the expected number keeps only the digits before the extension
		// marker x and the host part. The leading plus becomes 00, and spaces, parentheses and
		// hyphens are dropped.
		assertEquals("0015551234567", service.getTelephoneNumber(address));

		// This tel URI holds only an extension parameter and no digits, so no number can be taken
		// from it.
		address.setAddressUri("tel:;ext=1");
		assertThrows(TelephonyServiceException.class, () -> service.getTelephoneNumber(address));
	}
}
