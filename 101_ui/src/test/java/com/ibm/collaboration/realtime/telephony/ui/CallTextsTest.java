package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

/** The texts a call is made and shown with: a number typed for the invitation, the callee's window title. */
class CallTextsTest {

	/** The invitation lists a typed number under its label and dials what it reads back from that text. */
	@Test
	void aTypedNumberIsDialledWithoutItsLabel() {
		EndpointDescriptor office = CallFactory.getInstance().createEndpointDescriptor();
		office.setIsTelephone(true);
		office.setLabel("Office");
		office.setDisplayValue("+1 555 0199");
		assertEquals("tel:+15550199", TelephonyUtil.extractPhoneNumber(EndpointManager.getEndpointMenuText(office)));
	}

	/** The incoming call window's title names the caller, as CallWindow.getTitle formats it. */
	@Test
	void theCalleesWindowNamesTheCaller() {
		assertEquals("Call from Alice Archer", MessageFormat.format(Messages.title_call_from, new Object[] { "Alice Archer" }));
	}
}
