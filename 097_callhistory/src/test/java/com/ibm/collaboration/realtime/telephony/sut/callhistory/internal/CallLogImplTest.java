package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * A call is logged before the directory has answered for a caller who is not in the contact list:
 * the log leaves that caller's directory info to the directory lookup (which takes any info already
 * there as the directory's, "Name" and all), and gives only an external number its "Telephone".
 */
public class CallLogImplTest {

	@Test
	void onlyAnExternalNumberGetsDirectoryInfoFromTheLog() {
		try (MockedStatic<Platform> platform = Mockito.mockStatic(Platform.class);
				MockedStatic<PeopleUtil> people = Mockito.mockStatic(PeopleUtil.class)) {
			Person carol = Mockito.mock(Person.class);
			Mockito.when(carol.getContactId()).thenReturn("carol");
			Mockito.when(carol.getDisplayName()).thenReturn("carol");
			new CallLogImpl("call-1", carol, new Date(), null, 1);
			Mockito.verify(carol, Mockito.never()).setDirectoryInfo(Mockito.any());

			people.when(() -> PeopleUtil.getPersonTypeFromContactId("telephoneNumber_$1")).thenReturn("telephoneNumber");
			Person number = Mockito.mock(Person.class);
			Mockito.when(number.getContactId()).thenReturn("telephoneNumber_$1");
			Mockito.when(number.getDisplayName()).thenReturn("5550199");
			new CallLogImpl("call-2", number, new Date(), null, 1);
			ArgumentCaptor<DirectoryInfo> info = ArgumentCaptor.forClass(DirectoryInfo.class);
			Mockito.verify(number).setDirectoryInfo(info.capture());
			assertEquals("5550199", info.getValue().get("Telephone"));
		}
	}

	/** A stored stamp is read at its own offset, in winter and in summer, to the second. */
	@Test
	void aStoredStampKeepsItsInstant() {
		DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
		for (String day : new String[] { "2008-01-15T09:01:15Z", "2008-07-15T09:01:15Z" }) {
			Instant at = Instant.parse(day);
			int local = TimeZone.getDefault().getOffset(at.toEpochMilli()) / 1000;
			String written = stamp.format(at.atOffset(ZoneOffset.ofTotalSeconds(local + 3 * 3600)));
			assertEquals(at.toEpochMilli(), DateUtil.parseDateString(written).getTime(), written);
		}
	}
}
