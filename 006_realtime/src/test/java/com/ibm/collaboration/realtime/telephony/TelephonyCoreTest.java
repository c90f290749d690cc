/*
 * Exercises the telephony core against a test extension registry. The registry is built from two
 * inline plugin descriptions and the core's own plugin.xml, and the service hub is initialised on
 * it. Two dynamic-proxy providers are then registered by service type. Call managers obtained from
 * CallFactory call into those proxies, which record requested operations in ops and keep the
 * listeners the managers add, so tests inject provider events by dispatching on providerListeners
 * or allProvidersListeners. The remaining tests call the event factories, the device notifier and
 * the phone-number helpers directly. The @BeforeAll setup must finish first because the managers
 * find their providers on the hub.
 */
package com.ibm.collaboration.realtime.telephony;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceFactory;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.ListenerManager;
import com.ibm.collaboration.realtime.telephony.service.VoiceChatServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.device.AbstractDeviceNotifier;

/**
 * The telephony core as providers and the UI use it: the call manager found on the service hub by
 * service type (the provider SPI), calls driven by provider events, events, devices and the phone-number helpers.
 */
public class TelephonyCoreTest
{
	/** The provider's side: what the call manager asked of it, and the listeners it must tell. */
	static final ListenerManager providerListeners = new ListenerManager();
	/**
	 * Operations the voice-chat proxy was asked for, in call order; the first test asserts the
	 * whole list, so other calls through that proxy would add entries it does not expect.
	 */
	static final List<String> ops = new ArrayList<String>();

	/**
	 * Invocation handler of the VoiceChatServiceProvider proxy, choosing only by method name: it
	 * keeps the manager's listener, records starts, mutes and ends, always answers call id c1,
	 * supports only the muteCall capability and is always available.
	 */
	static Object provider(Object proxy, Method method, Object[] args) throws Throwable
	{
		String name = method.getName();
		if (name.equals("addListener"))
			providerListeners.addListener((CallListener) args[0]);
		else if (name.equals("startCall")) {
			// args[0] is the address list, so one address records "start1".
			ops.add("start" + ((List) args[0]).size());
			return new CallId("c1");
		} else if (name.equals("endCall") || name.equals("muteCall"))
			ops.add(name + " " + ((CallId) args[0]).getId());
		else if (name.equals("isCapabilitySupported"))
			return "muteCall".equals(args[0]);
		else if (name.equals("isServiceAvailable"))
			return true;
		// Reached by addListener, endCall, muteCall and any method not named above; void methods
		// ignore the null.
		return null;
	}

	@BeforeAll
	static void registry() throws Exception
	{
		// The same token goes to createRegistry as master token and to every addContribution,
		// which is how the registry accepts these contributions.
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Declares, under the core contributor, the extension points services and
		// serviceListeners, so extensions that name them in that namespace resolve.
		String core = "<?xml version=\"1.0\"?><plugin><extension-point id=\"services\" name=\"Services\"/>"
				+ "<extension-point id=\"serviceListeners\" name=\"Service Listeners\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(core.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		// the people part's point of person types, and the telephony core's own contributions
		String people = "<?xml version=\"1.0\"?><plugin><extension-point id=\"personTypes\" name=\"Person Types\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(people.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.people"), false, "people", null, token);
		// A relative path, resolved against the working directory, so the tests must run from the
		// module folder that holds src/main/resources.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.telephony.core"), false,
				"com.ibm.collaboration.realtime.telephony.core", null, token);
		// The default registry provider is set after all contributions and before ServiceHub.init.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		ServiceHub.init();
		// Outside the framework the platform has no bundles: the telephony core's utilities are
		// loaded while Platform answers that none is installed.
		try (org.mockito.MockedStatic<org.eclipse.core.runtime.Platform> platform =
				org.mockito.Mockito.mockStatic(org.eclipse.core.runtime.Platform.class)) {
			// Class.forName runs the class's static initialisers while Platform is statically
			// mocked, so its static calls get Mockito's default answers; closing the try releases
			// the mock for later code.
			Class.forName(com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil.class.getName());
		}
		ServiceHub.registerService(VoiceChatServiceProvider.SERVICE_TYPE, Proxy.newProxyInstance(TelephonyCoreTest.class.getClassLoader(),
				new Class[] { VoiceChatServiceProvider.class }, TelephonyCoreTest::provider));
		ServiceHub.registerService(com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider.SERVICE_TYPE,
				Proxy.newProxyInstance(TelephonyCoreTest.class.getClassLoader(),
						new Class[] { com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider.class },
						TelephonyCoreTest::callServiceProvider));
	}

	@Test
	void callManagerStartsCallsThroughTheProviderAndFollowsItsEvents() throws Exception
	{
		// The second createCallManager call returns the same instance, so calls made here stay
		// known to that manager for the whole run.
		CallManager manager = CallFactory.getInstance().createCallManager(CallManager.SERVICE_TYPE_VOICE_CHAT);
		assertSame(manager, CallFactory.getInstance().createCallManager(CallManager.SERVICE_TYPE_VOICE_CHAT));
		List<CallEvent> seen = new ArrayList<CallEvent>();
		Address bob = CallFactory.getInstance().createAddress();
		bob.setAddressUri("sip:bob@localhost");
		// The cast gives the method reference its target type, CallListener.
		Call call = manager.startCall(Arrays.asList(bob), CallFactory.getInstance().createCallOptions(),
				(CallListener) seen::add);
		assertEquals("c1", call.getId());
		assertTrue(call.isActive());
		assertSame(call, manager.getCall("c1"));

		List<PropertyChangeEvent> changes = new ArrayList<PropertyChangeEvent>();
		call.addPropertyChangeListener(changes::add);
		// Dispatching on providerListeners reaches the call only through the listener the manager
		// handed to the proxy's addListener, just as a real provider event would.
		CallEvent ready = CallEventFactory.getInstance().createCallEvent();
		ready.setEventType("callReady");
		ready.setCallId("c1");
		providerListeners.dispatchEvent(ready);
		// callReady moves the status to "ready", fires a status property change and is also passed
		// on to the call's own listener, seen.
		assertEquals("ready", call.getStatus().getStatus());
		assertEquals(Call.PROPERTY_STATUS, changes.get(0).getPropertyName());
		assertTrue(seen.contains(ready));

		// Answered by the proxy's isCapabilitySupported, which is true only for "muteCall".
		assertTrue(call.getCapabilityManager().isCapabilitySupported("muteCall"));
		call.muteCall();
		assertTrue(call.isMuted());
		call.disconnectCall();
		// No participant ever connected, so the ended call counts as missed; the next test shows
		// the opposite case.
		assertTrue(call.isMissedCall());
		// disconnectCall reaches the provider as endCall, recorded after the mute.
		assertEquals(Arrays.asList("start1", "muteCall c1", "endCall c1"), ops);
		// Once disconnected the call is inactive, and muting it throws.
		assertThrows(com.ibm.collaboration.realtime.telephony.exception.InactiveCallException.class, call::muteCall);
	}

	/** A call whose participant connected is not reported as missed once it has ended. */
	@Test
	void aConnectedCallIsNoMissedCall() throws Exception
	{
		// A call built directly, without the hub: its provider proxy answers false for boolean
		// methods and null for all others, its manager is a Mockito mock, and nothing is recorded
		// in ops.
		com.ibm.collaboration.realtime.internal.telephony.CallInternal call =
				com.ibm.collaboration.realtime.internal.telephony.CallFactoryInternal.getInstanceInternal().createCallInternal(
						new CallId("m1"), (VoiceChatServiceProvider) Proxy.newProxyInstance(TelephonyCoreTest.class.getClassLoader(),
								new Class[] { VoiceChatServiceProvider.class }, (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null),
						org.mockito.Mockito.mock(com.ibm.collaboration.realtime.internal.telephony.CallManagerInternal.class), null, null);
		com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent added = CallEventFactory.getInstance().createParticipantAddedEvent();
		added.setEventType("participantAdded");
		added.setCallId("m1");
		added.setParticipantId("bob");
		// The participant is added first so the later events name a known participant.
		call.processCallEvent(added);
		// callReady and then participantConnected for bob leave the call in status "connected".
		for (String type : new String[] { "callReady", "participantConnected" }) {
			CallEvent event = CallEventFactory.getInstance().createCallEvent();
			event.setEventType(type);
			event.setCallId("m1");
			event.setParticipantId("bob");
			call.processCallEvent(event);
		}
		assertEquals("connected", call.getStatus().getStatus());
		call.disconnectCall();
		// Because bob connected, ending the call does not mark it missed.
		assertFalse(call.isMissedCall());
	}

	/** The provider behind the call manager that works over all providers. */
	static final ListenerManager allProvidersListeners = new ListenerManager();

	/**
	 * Handler of the CallServiceProvider proxy behind the all-providers manager: it keeps the
	 * listener in allProvidersListeners, always returns the internal CallId n1, and answers true
	 * to every capability and availability query.
	 */
	static Object callServiceProvider(Object proxy, Method method, Object[] args) throws Throwable
	{
		String name = method.getName();
		if (name.equals("addListener"))
			allProvidersListeners.addListener((CallListener) args[0]);
		else if (name.equals("startCall"))
			return new com.ibm.collaboration.realtime.telephony.internal.service.CallId("n1");
		else if (name.equals("isCapabilitySupported") || name.equals("isServiceAvailable"))
			return true;
		return null;
	}

	@Test
	void callManagerOverAllProvidersStartsCallsAndLearnsTheProviders() throws Exception
	{
		// The no-argument overload gives the manager over all providers, again one instance for
		// every call.
		CallManager manager = CallFactory.getInstance().createCallManager();
		assertSame(manager, CallFactory.getInstance().createCallManager());
		List<CallEvent> seen = new ArrayList<CallEvent>();
		manager.addListener(seen::add);
		Address bob = CallFactory.getInstance().createAddress();
		bob.setAddressUri("sip:bob@localhost");
		Properties place = new Properties();
		place.setProperty("placeId", "n1");
		CallOptions options = CallFactory.getInstance().createCallOptions();
		options.setProperties(place);
		Call call = manager.startCall(Arrays.asList(bob), options, (CallListener) e -> { });
		assertEquals("n1", call.getId());
		assertSame(call, manager.getCall("n1"));
		// After startCall the manager-level listener's latest event is callStarted.
		assertEquals("callStarted", seen.get(seen.size() - 1).getEventType());
		// No participant has joined yet, so the local user is not among them: the call still ends.
		call.endCall();
		assertTrue(call.isEnded());

		// A provider announces its properties, then its telephony service.
		Properties config = new Properties();
		// First step: a properties event registers provider p1 in community c1 with the capability
		// telephony.
		config.setProperty("ServiceProviderId", "p1");
		config.setProperty("communityId", "c1");
		allProvidersListeners.dispatchEvent(CallEventFactory.getInstance().createProviderPropertiesEvent(config,
				new java.util.HashSet<String>(Arrays.asList("telephony"))));
		// Second step: a service-available event of type typeTelephony for p1 in c1 marks
		// telephony available for that provider.
		com.ibm.collaboration.realtime.telephony.event.ServiceEvent available = CallEventFactory.getInstance().createServiceAvailableEvent();
		available.setServiceType("typeTelephony");
		available.setProviderId("p1");
		available.setCommunityId("c1");
		allProvidersListeners.dispatchEvent(available);
		com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProviderManager providers =
				com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory.getInstance().createServiceProviderManager();
		assertTrue(providers.getProvider("p1", "c1").isTelephonyAvailable());
		assertTrue(providers.getProvider("p1").isCapabilitySupported("telephony"));
		// Logging community c1 out drops its provider, so the lookup by provider and community
		// then returns null.
		com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil.handleCommunityLogout("c1");
		assertNull(providers.getProvider("p1", "c1"));

		// An event a call has marked ignored goes no further.
		CallEvent repeated = CallEventFactory.getInstance().createCallEvent();
		repeated.setEventType("participantConnecting");
		((com.ibm.collaboration.realtime.telephony.internal.event.CallEventInternal) repeated).ignore();
		int before = seen.size();
		allProvidersListeners.dispatchEvent(repeated);
		// An unchanged count shows the ignored event did not reach the manager's listeners.
		assertEquals(before, seen.size());
	}

	@Test
	void callStartedEventTellsConferencesAndKeepsItsAddresses() throws Exception
	{
		CallStartedEvent event = CallEventFactory.getInstance().createCallStartedEvent();
		event.setAddresses(Arrays.asList("a", "b", "c"));
		// With three addresses the event counts as a conference call.
		assertTrue(event.isConferenceCall());
		assertThrows(InvalidParameterException.class, () -> event.setAddresses(Arrays.asList("d")));
	}

	@Test
	void deviceNotifierPassesEventsToItsListeners() throws Exception
	{
		// An empty anonymous subclass, because AbstractDeviceNotifier is abstract.
		AbstractDeviceNotifier notifier = new AbstractDeviceNotifier() { };
		List<DeviceEvent> got = new ArrayList<DeviceEvent>();
		notifier.addListener(got::add);
		DeviceEvent event = DeviceFactory.getInstance().createDeviceEvent();
		event.setEventType("deviceAdded");
		notifier.dispatchEvent(event);
		assertEquals(1, got.size());
		// A null listener is refused with InvalidParameterException.
		assertThrows(InvalidParameterException.class, () -> notifier.addListener(null));
	}

	/**
	 * A number called that is nobody's contact gets a contact id of its own, known as an external
	 * number: its place member and its tile in the call window are then one participant.
	 */
	@Test
	void aNumberCalledIsAnExternalNumberPerson() throws Exception
	{
		// A Mockito mock with CALLS_REAL_METHODS runs the real PeopleServiceImpl methods without
		// running its constructor.
		ServiceHub.registerService(com.ibm.collaboration.realtime.people.PeopleService.SERVICE_TYPE,
				org.mockito.Mockito.mock(com.ibm.collaboration.realtime.people.internal.PeopleServiceImpl.class, org.mockito.Mockito.CALLS_REAL_METHODS));
		// the people service keeps an external person's id in lower case
		String id = TelephonyCoreUtil.createExternalNumberContactId().toLowerCase();
		// Two calls give two different ids.
		assertNotEquals(id, TelephonyCoreUtil.createExternalNumberContactId().toLowerCase());
		// An id made by the exported util is recognised by the internal util after lower-casing;
		// the id is the failure message.
		assertTrue(com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil.isExternalNumberContactId(id), id);
		assertFalse(com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil.isExternalNumberContactId("bob"));
	}

	@Test
	void phoneNumbersCompareWithoutFormatting()
	{
		// Formatting is ignored: "+1 (555) 123-4567" holds the digits 15551234567.
		assertTrue(TelephonyCoreUtil.isSamePhoneNumber("+1 (555) 123-4567", "15551234567"));
		assertFalse(TelephonyCoreUtil.isSamePhoneNumber("5551234567", "5551234568"));
		// A seven-digit number with a hyphen still counts as a phone number.
		assertTrue(TelephonyCoreUtil.isPhoneNumber("555-1234"));
	}
}
