package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.im.community.CommunityListener;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The phone grid hears of sign-ins through the community listeners point: without it no IM
 * listener carries call signalling and this user's voip capability is never published, so the
 * callers' clients ask for a phone number instead of placing a computer call.
 */
class CommunityAdapterRegistrationTest {

	@Test
	void signInsReachThePhoneGrid() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getDocumentElement();
		NodeList listeners = root.getElementsByTagName("communityListener");
		assertEquals(1, listeners.getLength());
		Element extension = (Element) listeners.item(0).getParentNode();
		assertEquals("com.ibm.collaboration.realtime.community.communityListeners", extension.getAttribute("point"));
		Class<?> c = Class.forName(((Element) listeners.item(0)).getAttribute("class"));
		assertEquals(CommunityAdapter.class, c);
		assertTrue(CommunityListener.class.isAssignableFrom(c));
		assertFalse(CommunityAdapter.isImServiceAvailable(), "no community signed in yet");
	}
}
