package com.ibm.collaboration.realtime.telephony.tcspi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyShort;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Preferences;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.Msg;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.MsgSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.PhoneGridSession;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;

import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceListener;
import com.lotus.sametime.places.PlacesService;

class TCSPITest {

	/** An error the conferencing server sends me reaches the controller's listeners as errorMessage. */
	@Test
	void serverErrorMessageReachesListener() throws Exception {
		List<String> heard = new ArrayList<String>();
		ConferenceControllerListener listener = (ConferenceControllerListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ConferenceControllerListener.class }, (p, m, a) -> {
					ConferenceControllerEvent e = (ConferenceControllerEvent) a[0];
					heard.add(m.getName() + ":" + e.getErrorCode() + ":" + e.getErrorMessage());
					return null;
				});
		PlacesConferenceController controller = new PlacesConferenceController(null);
		controller.addConferenceControllerListener(listener);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeUTF(RequestFailureCodes.DIAL_FAILURE);
		dos.writeUTF("no answer");
		controller.handleMessage(bos.toByteArray());
		assertEquals(List.of("errorMessage:" + RequestFailureCodes.DIAL_FAILURE + ":no answer"), heard);
	}

	/** Joining a place I enter only later, I hear the conferencing server's errors once entered. */
	@Test
	void enteringThePlaceLaterListensForServerErrors() {
		STSession session = mock(STSession.class);
		PlacesService places = mock(PlacesService.class);
		Place place = mock(Place.class);
		MyselfInPlace me = mock(MyselfInPlace.class);
		when(session.getCompApi("com.lotus.sametime.places.PlacesComp")).thenReturn(places);
		when(places.createPlace(any(), any(), any(), anyInt(), anyShort())).thenReturn(place);
		when(place.getMyselfInPlace()).thenReturn(me);
		new PlacesConferenceController(session).joinConference("place1");
		ArgumentCaptor<PlaceListener> listener = ArgumentCaptor.forClass(PlaceListener.class);
		verify(place).addPlaceListener(listener.capture());

		listener.getValue().entered(null);
		verify(me).addMyMsgListener(any());
	}

	/** An invitation travels as a place property and reads back the same. */
	@Test
	void inviteRoundTrip() throws Exception {
		TelephonyInviteInfo sent = new TelephonyInviteInfo(null, "place1", "join us", 3, "9.0", Call.MEDIA_AUDIO | Call.MEDIA_VIDEO,
				"room7", "sp", "mod", null);
		TelephonyInviteInfo got = TelephonyInviteInfo.fromStreamString(sent.toStreamString());
		assertEquals("place1", got.getPlaceId());
		assertEquals(3, got.getNumInvitees());
		assertEquals(3, got.getMediaFlag());
		assertEquals("room7", got.getMeetingRoomId());
		assertNull(got.getEncryptionKey());
	}

	/**
	 * The configuration the telephony server answers on its channel makes the telephony service
	 * available: listeners hear the provider's properties, then that the service is available.
	 */
	@Test
	void serverConfigurationMakesTelephonyAvailable() throws Exception {
		Message answer = new Message(Message.GET_CONFIGURATION);
		Properties sent = new Properties();
		sent.setProperty("ServiceProviderId", "localhost.conferencing");
		sent.setProperty("TelephoneConferenceEnabled", "true");
		answer.setConfiguration(sent);
		Properties config = Message.createFromByteArray(answer.encodeToByteArray()).getConfiguration();
		config.setProperty("communityId", "c1");

		TCSPICallServiceProvider provider = new TCSPICallServiceProvider();
		List<String> heard = new ArrayList<String>();
		provider.addListener((CallListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CallListener.class }, (p, m, a) -> {
					if (a[0] instanceof ServiceEvent)
						heard.add(((ServiceEvent) a[0]).getEventType() + ":" + ((ServiceEvent) a[0]).getServiceType());
					else if (a[0] instanceof CallPropertiesEvent)
						heard.add("properties:" + ((CallPropertiesEvent) a[0]).getProperties().getProperty("ServiceProviderId"));
					return null;
				}));
		provider.setProviderProperties("c1", config.getProperty("ServiceProviderId"), config);

		assertEquals(List.of("properties:localhost.conferencing", "serviceAvailable:typeTelephony"), heard);
		assertTrue(provider.isServiceAvailable());
	}

	/**
	 * A listener added after the configuration came (a meeting room's call manager, which lists the
	 * room's conference services) hears the service available when the configuration is answered again.
	 */
	@Test
	void configurationAnsweredAgainTellsLaterListenersTheServiceIsAvailable() throws Exception {
		Properties config = new Properties();
		config.setProperty("ServiceProviderId", "localhost.conferencing");
		config.setProperty("TelephoneConferenceEnabled", "true");
		TCSPICallServiceProvider provider = new TCSPICallServiceProvider();
		provider.setProviderProperties("c1", "localhost.conferencing", config);
		List<String> heard = new ArrayList<String>();
		provider.addListener((CallListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CallListener.class }, (p, m, a) -> {
					if (a[0] instanceof ServiceEvent)
						heard.add(((ServiceEvent) a[0]).getEventType());
					return null;
				}));
		provider.setProviderProperties("c1", "localhost.conferencing", config);

		assertEquals(List.of("serviceAvailable"), heard);
	}

	/**
	 * A meeting room's call adds its listener to its conference when built and again when it joins
	 * the room's place, and removes it once when the room is left: that call then hears nothing of
	 * the room's next call (it took the next call's invitation as its own, an incoming call).
	 */
	@Test
	void aCallThatLeftItsRoomHearsNoMore() {
		PlacesConferenceController conference = new PlacesConferenceController(null);
		ConferenceControllerListener call = mock(ConferenceControllerListener.class);
		conference.addConferenceControllerListener(call);
		conference.addConferenceControllerListener(call);
		conference.removeConferenceControllerListener(call);

		conference.fireEvent(new ConferenceControllerEvent(3, conference));

		verifyNoInteractions(call);
	}

	/**
	 * A call invitation the phone grid hands over is one of the community's telephony service: the
	 * incoming call names that provider, by which the call history records received calls. The
	 * caller's cancel, as the phone grid hears it, withdraws the invitation (stale).
	 */
	@Test
	void phoneGridInvitationNamesTheTelephonyService() throws Exception {
		Properties config = new Properties();
		config.setProperty("ServiceProviderId", "com.ibm.collaboration.realtime.telephony.sti.service");
		config.setProperty("TelephoneConferenceEnabled", "true");
		TCSPICallServiceProvider provider = new TCSPICallServiceProvider();
		provider.setProviderProperties("c1", config.getProperty("ServiceProviderId"), config);
		MsgSession channel = (MsgSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MsgSession.class }, (p, m, a) -> m.getReturnType() == boolean.class ? true : null);
		PhoneGridSession fromCaller;
		// the phone grid outside the framework: no community signed in, default settings
		try (MockedStatic<CommunityUtil> communities = mockStatic(CommunityUtil.class);
				MockedStatic<PhonegridPlugin> plugin = mockStatic(PhonegridPlugin.class)) {
			PhonegridPlugin grid = mock(PhonegridPlugin.class);
			when(grid.getPluginPreferences()).thenReturn(new Preferences());
			plugin.when(PhonegridPlugin::getDefault).thenReturn(grid);
			Client.getInstance().addCallObserver(provider);
			fromCaller = new PhoneGridSession(channel, null, "alice");
		}
		Msg cancel = new Msg();
		cancel.setType(Msg.NOTIFICATION);
		cancel.setIncoming("INVITE_CANCEL place1".getBytes("UTF8"));
		List<String> heard = new ArrayList<String>();
		provider.addListener((CallListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CallListener.class }, (p, m, a) -> {
					if (a[0] instanceof IncomingCallEvent && "incomingCall".equals(((IncomingCallEvent) a[0]).getEventType())) {
						CallOptions options = (CallOptions) ((IncomingCallEvent) a[0]).getProviderData();
						heard.add(options.getProperties().getProperty("ServiceProviderId"));
						fromCaller.msgReceived(cancel);
					}
					return null;
				}));

		assertEquals(5, provider.telephonyInviteIncoming("c1", "alice", "place1", "", 2, "9.0").getStatus());
		assertEquals(List.of("com.ibm.collaboration.realtime.telephony.sti.service"), heard);
		// the place's next invitation is offered again, not declined as one still pending (4)
		assertEquals(5, provider.telephonyInviteIncoming("c1", "alice", "place1", "", 2, "9.0").getStatus());
	}

	/** A call reads its conference service's proxy from the configuration, as Call asks for it. */
	@Test
	void callFindsTheConferenceServicesConfiguration() {
		String id = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
		Properties config = new Properties();
		config.setProperty("ServiceProviderId", id);
		config.setProperty("sip.proxy.address", "sip:proxy.example;transport=tls");
		TCSPICallServiceProvider provider = new TCSPICallServiceProvider();
		provider.setProviderProperties("c1", id, config);

		assertEquals("sip:proxy.example;transport=tls", provider.getConfig(id, "c1").getProperty("sip.proxy.address"));
	}
}
