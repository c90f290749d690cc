package com.ibm.collaboration.realtime.exchange.storage.outlook;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Without Outlook's MAPI library on the machine the session falls back to the missing-library
 * storage: not valid, no appointments, no profiles.
 */
public class OutlookSessionTest
{
	@Test
	void withoutTheMapiLibraryTheSessionIsDormant()
	{
		OutlookSession session = new OutlookSession("");
		assertFalse(session.isValid());
		assertNull(session.getAppointments(new Date(), 2, true));
		assertNull(session.getMailProfiles());
		assertNull(session.getMailProfile());
		session.dispose();
	}
}
