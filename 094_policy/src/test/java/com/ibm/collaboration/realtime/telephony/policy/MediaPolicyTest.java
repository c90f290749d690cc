package com.ibm.collaboration.realtime.telephony.policy;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

/**
 * Server policies reach the media policy resolver through the policy-changed listener.
 */
public class MediaPolicyTest
{
	@Test
	void policyChangesAreStoredPerConnectionAndFirstPortWins() throws Exception
	{
		// the client's event bus, which the listener posts the resolved policy to
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, new Object(), null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		new MessageProcessor().start();
		MediaPolicyListener listener = new MediaPolicyListener();
		listener.handleMessageEvent(changed("VideoBitRate", "512"));
		assertEquals(512, MediaPolicyResolver.getInstance().getMediaPolicy("conn1", "im.2016").getAttrValue());
		assertNull(MediaPolicyResolver.getInstance().getMediaPolicy("conn2", "im.2016"));

		listener.handleMessageEvent(changed("VoiceChatPort", "5060"));
		listener.handleMessageEvent(changed("VoiceChatPort", "6000"));
		assertEquals(5060, MediaPolicyResolver.getInstance().getMediaPolicy("conn1", "im.2017").getAttrValue());
	}

	private static MessageEvent changed(String key, String value)
	{
		MessageEvent event = new MessageEvent(MessageEventConstants.PolicyChanged);
		event.setProperty("connectionUID", "conn1");
		event.setProperty("policyKey", key);
		event.setProperty("policyValue", value);
		return event;
	}
}
