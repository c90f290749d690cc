package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.Date;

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
}
