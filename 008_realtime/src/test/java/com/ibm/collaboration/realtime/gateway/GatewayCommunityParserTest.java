/*
 * Parses an inline communities document with GatewayCommunityParser and checks the two communities
 * it yields: name, predefined name, clearing-house flag, domains in document order and the config
 * origin given to the constructor.
 */
package com.ibm.collaboration.realtime.gateway;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/** Gateway (external) communities read from policy XML, as the community manager loads them. */
class GatewayCommunityParserTest {

	@Test
	void readsCommunitiesWithTheirDomainsAndFlags() {
		String xml = "<communities>"
				+ "<community name='AIM' communityPredefineName='aol' isClearingHouse='1'>"
				+ "<domains><domain name='aim.com'/><domain name='aol.com'/></domains></community>"
				+ "<community name='Partner' internalCommunity='true'/>"
				+ "</communities>";
		// The constructor argument becomes each community's config origin.
		GatewayCommunityParser parser = new GatewayCommunityParser("policy");
		parser.parse(new InputSource(new StringReader(xml)));

		List<GatewayCommunity> list = parser.getGatewayCommunities();
		assertEquals(2, list.size());
		// Communities come back in document order.
		GatewayCommunity aim = list.get(0);
		assertEquals("AIM", aim.getName());
		assertEquals("aol", aim.getPreDefinedName());
		assertTrue(aim.isClearingHouse());
		assertEquals("policy", aim.getConfigOrigin());
		assertArrayEquals(new String[] { "aim.com", "aol.com" }, aim.getDomains());
		// only the value "1" turns a flag on
		assertFalse(list.get(1).isInternalCommunity());
	}
}
