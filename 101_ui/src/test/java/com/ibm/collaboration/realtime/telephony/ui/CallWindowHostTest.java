/*
 * Builds a real CallWindow around a mocked call whose only participant is the signed-in user,
 * already connected, and checks that the window counts that user as connected. The plugin, the
 * service hub and the community adapter are replaced by static mocks inside one try block. This
 * lets the constructor get preferences, the people service, the user ID and a telephony community
 * without a running platform. Each static mock is undone when the block closes, so later tests see
 * the real classes again.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.ParticipantStatus;

import java.util.Arrays;

import org.eclipse.core.runtime.Preferences;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** The host of a computer call joins its own conference before its call window is registered. */
class CallWindowHostTest {

	/** The window built after the host's join shows the host connected, so one leaving a three-person call leaves two connected. */
	@Test
	void hostAlreadyJoinedIsConnectedInItsNewWindow() throws Exception {
		// The host's status object reports "connected", the state the window's count is checked
		// against.
		ParticipantStatus joined = mock(ParticipantStatus.class);
		when(joined.getStatus()).thenReturn("connected");
		Participant host = mock(Participant.class);
		when(host.getId()).thenReturn("alice");
		when(host.getStatus()).thenReturn(joined);
		Call call = mock(Call.class);
		when(call.getId()).thenReturn("call1");
		// The call lists the host as its one participant, so the expected count of 1 can only come
		// from the host.
		when(call.getParticipants()).thenReturn(Arrays.asList(host));
		Person alice = mock(Person.class);
		when(alice.getContactId()).thenReturn("alice");
		PeopleService people = mock(PeopleService.class);
		when(people.getPersonById("alice")).thenReturn(alice);
		CommunityInternal community = mock(CommunityInternal.class);
		when(community.getId()).thenReturn("community1");
		TelephonyUIPlugin plugin = mock(TelephonyUIPlugin.class);
		// An empty Preferences object stands behind the plugin's getPluginPreferences calls.
		when(plugin.getPluginPreferences()).thenReturn(new Preferences());
		try (MockedStatic<TelephonyUIPlugin> plugins = mockStatic(TelephonyUIPlugin.class);
				MockedStatic<ServiceHub> hub = mockStatic(ServiceHub.class);
				MockedStatic<CommunityAdapter> adapter = mockStatic(CommunityAdapter.class)) {
			plugins.when(TelephonyUIPlugin::getDefault).thenReturn(plugin);
			hub.when(() -> ServiceHub.getService(PeopleService.SERVICE_TYPE)).thenReturn(people);
			adapter.when(CommunityAdapter::getMyUserID).thenReturn("alice");
			adapter.when(CommunityAdapter::getTelephonyCommunity).thenReturn(community);
			// No parent is passed; everything the window reads comes from the mocks set up above.
			CallWindow window = new CallWindow(null, call);
			// One connected participant means one leaving a three-person call would leave two
			// connected.
			assertEquals(1, window.getConnectedParticipantCount());
		}
	}
}
