/*
 * Feeds PolicyChanged message events, built by the changed helpers, into MediaPolicyListener and
 * reads the outcome from the MediaPolicyResolver singleton. The resolver and PolicyCache are
 * shared singletons that outlive each test, so every case uses its own connection ids to stay
 * independent of the others and of run order.
 */
package com.ibm.collaboration.realtime.telephony.policy;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

/**
 * Server policies reach the media policy resolver through the policy-changed listener.
 */
public class MediaPolicyTest
{
	@BeforeAll
	static void eventBus() throws Exception
	{
		// the client's event bus, which the listener posts the resolved policy to
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, new Object(), null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		new MessageProcessor().start();
	}

	@Test
	void policyChangesAreStoredPerConnectionAndFirstPortWins() throws Exception
	{
		MediaPolicyListener listener = new MediaPolicyListener();
		listener.handleMessageEvent(changed("VideoBitRate", "512"));
		assertEquals(512, MediaPolicyResolver.getInstance().getMediaPolicy("conn1", "im.2016").getAttrValue());
		// conn2 got no event, so the null shows that values are kept per connection.
		assertNull(MediaPolicyResolver.getInstance().getMediaPolicy("conn2", "im.2016"));

		listener.handleMessageEvent(changed("VoiceChatPort", "5060"));
		// A second port for the same connection is ignored; the assert below still sees the first
		// one, 5060.
		listener.handleMessageEvent(changed("VoiceChatPort", "6000"));
		assertEquals(5060, MediaPolicyResolver.getInstance().getMediaPolicy("conn1", "im.2017").getAttrValue());
	}

	/** Voice and video allowed by the legacy policies give audio and video, unless the server sent the key itself. */
	@Test
	void legacyVoiceAndVideoPoliciesBothCount()
	{
		String key = MediaPolicyConstants.avCapAvailableThroughSMS;
		// CALLS_REAL_METHODS keeps every other static method of MediaPolicyConstants real and
		// redirects only getAVCapAvailablePolicyKey, so any attribute maps to the one key. Closing
		// the mock at the end of the try keeps the stub from reaching other tests.
		try (MockedStatic<MediaPolicyConstants> constants = mockStatic(MediaPolicyConstants.class, CALLS_REAL_METHODS)) {
			constants.when(() -> MediaPolicyConstants.getAVCapAvailablePolicyKey(anyString())).thenReturn(key);
			MediaPolicyListener listener = new MediaPolicyListener();
			listener.handleMessageEvent(changed("conn3", "AllowVoiceChat", "1"));
			listener.handleMessageEvent(changed("conn3", "AllowP2PVideoChat", "1"));
			// Voice and video, each allowed by its legacy policy, resolve to 2 under the key.
			assertEquals(2, MediaPolicyResolver.getInstance().getMediaPolicy("conn3", key).getAttrValue());

			// the server's own value, and a legacy policy that the policy service has cached
			MediaPolicyResolver.getInstance().setMediaPolicy("conn4", key, 0, (byte) 3);
			PolicyCache.getInstance().addPolicy("conn4", new Policy("AllowVoiceChat", Boolean.TRUE, (byte) 2));
			listener.handleMessageEvent(changed("conn4", "AllowVoiceChat", "1"));
			listener.handleMessageEvent(changed("conn4", "AllowP2PVideoChat", "1"));
			// The value that the server set for conn4 stays at 0 even though both legacy policies
			// arrive.
			assertEquals(0, MediaPolicyResolver.getInstance().getMediaPolicy("conn4", key).getAttrValue());
		}
	}

	/**
	 * Shorthand for connection conn1.
	 */
	private static MessageEvent changed(String key, String value)
	{
		return changed("conn1", key, value);
	}

	/**
	 * Builds the event the listener reads, with the connection, the policy key and the string
	 * value as properties.
	 */
	private static MessageEvent changed(String conn, String key, String value)
	{
		MessageEvent event = new MessageEvent(MessageEventConstants.PolicyChanged);
		event.setProperty("connectionUID", conn);
		event.setProperty("policyKey", key);
		event.setProperty("policyValue", value);
		return event;
	}
}
