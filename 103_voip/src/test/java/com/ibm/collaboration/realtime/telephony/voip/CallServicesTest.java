package com.ibm.collaboration.realtime.telephony.voip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.telephony.service.VideoChatServiceProvider;
import com.ibm.collaboration.realtime.telephony.service.VoiceChatServiceProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The telephony UI calls over video where a video provider is registered, else over voice; the
 * phone grid has a video engine only in its Windows and Mac fragments, so only they register the
 * video calls' provider, and everywhere this part registers the voice calls'.
 */
class CallServicesTest {

	@Test
	void videoCallsAreOfferedOnlyWhereAPlatformHasAVideoEngine() throws Exception {
		assertEquals(List.of("com.ibm.collaboration.realtime.telephony.voip.PhoneGridCallServiceProvider"),
				impls("src/main/resources/plugin.xml", VoiceChatServiceProvider.class));
		assertEquals(List.of(), impls("src/main/resources/plugin.xml", VideoChatServiceProvider.class));
		for (String fragment : new String[] { "../061_multimedia", "../064_multimedia" }) {
			List<String> video = impls(fragment + "/src/main/resources/fragment.xml", VideoChatServiceProvider.class);
			assertEquals(1, video.size());
			// the fragment names this part's bundle, whose class provides the calls
			String[] bundleAndClass = video.get(0).split("/");
			assertEquals("com.ibm.collaboration.realtime.telephony.voip", bundleAndClass[0]);
			assertTrue(VideoChatServiceProvider.class.isAssignableFrom(Class.forName(bundleAndClass[1])));
		}
	}

	/** An incoming call that rings out unanswered is reported stale and is no longer pending. */
	@Test
	void anInviteThatRingsOutUnansweredIsNoLongerPending() throws Exception {
		CallInvite invite = (CallInvite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CallInvite.class },
				(proxy, method, args) -> method.getName().equals("getUID") ? "invite-1"
						: method.getName().equals("isAudioCall") ? Boolean.TRUE
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		PhoneGridCallServiceProvider provider = new PhoneGridCallServiceProvider();
		CountDownLatch stale = new CountDownLatch(1);
		provider.addListener(event -> {
			if ("incomingCallStale".equals(event.getEventType()))
				stale.countDown();
		});
		provider.conferenceCallIncoming(invite);
		assertTrue(stale.await(5, TimeUnit.SECONDS));
		assertFalse(provider.isValid("invite-1"));
	}

	static List<String> impls(String xml, Class<?> type) throws Exception {
		NodeList services = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xml))
				.getElementsByTagName("service");
		List<String> impls = new ArrayList<String>();
		for (int i = 0; i < services.getLength(); i++)
			if (type.getName().equals(((Element) services.item(i)).getAttribute("type")))
				impls.add(((Element) services.item(i)).getAttribute("impl"));
		return impls;
	}
}
