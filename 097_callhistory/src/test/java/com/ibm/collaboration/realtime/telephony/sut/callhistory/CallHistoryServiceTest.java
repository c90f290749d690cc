/*
 * Drives the call history end to end with its platform, storage and people lookups mocked. A proxy
 * click-to-call provider starts one call and captures the listener registered with it, and the
 * test then feeds that listener incoming-call and participant events. The log types are checked
 * only after the mocks close, since CallLogManager keeps what was recorded. A second test makes
 * one log fail to convert and checks that the saved file is untouched.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.ClickToCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * A call of the unified telephony service that the telephony UI starts (through its click-to-call
 * manager, the one that tells of callStarted) is listed in the call history; so is one that comes
 * in, as missed when its invitation goes stale unanswered, as received when the user's own phone
 * connected before the hang-up.
 */
public class CallHistoryServiceTest {

	@Test
	void callsOfTheTelephonyServiceAreListed() throws Exception {
		final IPreferenceStore store = new PreferenceStore();
		// The activator's preferences come from an in-memory store created with no file.
		new CallHistoryActivator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		String core = "<?xml version=\"1.0\"?><plugin><extension-point id=\"services\" name=\"Services\"/>"
				+ "<extension-point id=\"serviceListeners\" name=\"Service Listeners\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(core.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		// the service hub over this registry; the history's file is not written
		CallListener[] provider = new CallListener[1];
		// The static mocks last only for this block; the call logs they helped create stay in
		// CallLogManager for the assertions after it.
		try (MockedStatic<Platform> platform = Mockito.mockStatic(Platform.class);
				MockedStatic<CallHistoryStorage> storage = Mockito.mockStatic(CallHistoryStorage.class);
				MockedStatic<PeopleUtil> people = Mockito.mockStatic(PeopleUtil.class)) {
			people.when(() -> PeopleUtil.getPersonById("alice")).thenReturn(Mockito.mock(PersonInternal.class));
			platform.when(Platform::getExtensionRegistry).thenReturn(registry);
			// getDefault returns a Mockito mock, so any save the history makes does nothing.
			storage.when(CallHistoryStorage::getDefault).thenReturn(Mockito.mock(CallHistoryStorage.class));
			// the conference provider as the telephony UI finds it: it starts each call it is given
			ServiceHub.registerService(CallManager.SERVICE_TYPE_CLICK_TO_CALL, Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class[] { ClickToCallServiceProvider.class }, (proxy, method, args) -> {
						// Every started call gets the id history-1, which is how the placed call
						// is found afterwards.
						if (method.getName().equals("startCall"))
							return new CallId("history-1");
						// Captures the listener given to the provider; the events below are fed
						// straight into it.
						if (method.getName().equals("addListener"))
							provider[0] = (CallListener) args[0];
						// Methods returning boolean get true and everything else gets null; null
						// must not be returned for a primitive boolean, since the proxy would
						// throw when unboxing it.
						return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
					}));

			new CallHistoryService().start();
			Properties properties = new Properties();
			properties.setProperty("ServiceProviderId", "com.ibm.collaboration.realtime.telephony.sti.service");
			TelephonyCallHandler.getCallManager().startCall(new ArrayList(), properties, event -> { });

			// alice's call as the provider tells of it, then its invitation stale
			IncomingCallEvent incoming = CallEventFactory.getInstance().createIncomingCallEvent();
			incoming.setCallId("history-2");
			incoming.setParticipantId("alice");
			CallOptions options = CallFactory.getInstance().createCallOptions();
			options.setProperties(properties);
			incoming.setProviderData(options);
			// provider[0] is set only once something has called addListener on the proxy, so it
			// must be filled by now or this line throws.
			provider[0].processCallEvent(incoming);
			// Right after incomingCall the log is type 1, the same code the final check uses for a
			// received call.
			assertEquals(1, CallLogManager.getInstance().getCallLog("history-2").getType()); // a received call
			// Reusing the same event with the stale type turns the entry into a missed call, code
			// 8 below.
			incoming.setEventType("incomingCallStale");
			provider[0].processCallEvent(incoming);

			// bob answers the next one: his own connection, then his hang-up
			PersonInternal bob = Mockito.mock(PersonInternal.class);
			people.when(() -> PeopleUtil.getPersonById("bob")).thenReturn(bob);
			// Any local-person lookup returns bob, which makes him the user whose own connection
			// counts.
			people.when(() -> PeopleUtil.getLocalPerson(Mockito.<String>any())).thenReturn(bob);
			Participant participant = Mockito.mock(Participant.class);
			Mockito.when(participant.getId()).thenReturn("bob");
			Call answered = Mockito.mock(Call.class);
			Mockito.when(answered.getParticipant("bob")).thenReturn(participant);
			// Registers the mocked call under history-3 so that its participant bob can be found
			// by id.
			CallHandler.addCallToCalls("history-3", answered);
			// The shared event still carries the stale type from above, so it is set back to
			// incomingCall.
			incoming.setEventType("incomingCall");
			incoming.setCallId("history-3");
			provider[0].processCallEvent(incoming);
			// Connected must come before disconnected: a hang-up after the user's own connection
			// is what leaves the call logged as received.
			for (String type : new String[] { "participantConnected", "participantDisconnected" }) {
				CallEvent event = CallEventFactory.getInstance().createCallEvent();
				event.setEventType(type);
				event.setCallId("history-3");
				event.setParticipantId("bob");
				provider[0].processCallEvent(event);
			}
		}
		CallLog log = CallLogManager.getInstance().getCallLog("history-1");
		assertNotNull(log);
		assertEquals(4, log.getType()); // a placed call
		assertEquals(8, CallLogManager.getInstance().getCallLog("history-2").getType()); // missed
		assertEquals(1, CallLogManager.getInstance().getCallLog("history-3").getType()); // received
	}

	/** A history that can't be made into XML leaves the saved one as it was. */
	@Test
	void aHistoryThatFailsToConvertKeepsTheSavedOne(@TempDir File folder) throws Exception {
		File saved = new File(folder, "callhistory.xml");
		Files.write(saved.toPath(), "<callhistory/>".getBytes(StandardCharsets.UTF_8));
		CallLog log = Mockito.mock(CallLog.class);
		Mockito.when(log.createElement(Mockito.any())).thenThrow(new IllegalStateException("no element"));
		// CALLS_REAL_METHODS keeps the class's real static behavior except for getStorageFolder,
		// which points at the temporary folder.
		try (MockedStatic<CallHistoryStorage> storage = Mockito.mockStatic(CallHistoryStorage.class, Mockito.CALLS_REAL_METHODS)) {
			storage.when(CallHistoryStorage::getStorageFolder).thenReturn(folder);
			// The only log throws from createElement, so building the XML fails during this save.
			new CallHistoryStorage().saveCallHistory(List.of(log));
		}
		assertEquals("<callhistory/>", Files.readString(saved.toPath()));
	}
}
