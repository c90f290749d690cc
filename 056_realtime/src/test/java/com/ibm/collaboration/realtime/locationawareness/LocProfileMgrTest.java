/*
 * Tests profile matching and profile storage. A manager holding LocProfileConfig objects is asked
 * which profile fits a NetLocation. A parser turns profile XML into configs whose network list
 * holds two-element String arrays of subnet and router MAC. An update is checked to replace only
 * the right profile in the list.
 */
package com.ibm.collaboration.realtime.locationawareness;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/** The network the computer is on is matched to a saved location profile. */
public class LocProfileMgrTest {

	@Test
	public void networkMatchesSavedProfileBySubnetAndRouterMac() {
		LocProfileConfig office = new LocProfileConfig();
		office.setProfile_name("Office");
		Vector net = new Vector();
		// Each network entry is a String array with the subnet first and then the MAC, both in
		// lower case here.
		net.add(new String[] { "10.1.2.0", "00:1a:2b:3c:4d:5e" });
		office.setNetAddr(net);
		List configs = new ArrayList();
		configs.add(office);
		LocProfileMgr mgr = new LocProfileMgr();
		mgr.setAllProfileConfigs(configs);

		NetLocation here = new NetLocation("10.1.2.7", "10.1.2.0", "255.255.255.0", "00:1A:2B:3C:4D:5E");
		assertTrue(here.isValidNetwork());
		assertSame(office, mgr.getMatchedConfigFromLocalStore(here));

		NetLocation elsewhere = new NetLocation("192.168.0.5", "192.168.0.0", "255.255.255.0", "00:1A:2B:3C:4D:5E");
		assertNull(mgr.getMatchedConfigFromLocalStore(elsewhere));
		assertFalse(new NetLocation("0.0.0.0", "", "", "").isValidNetwork());
	}

	@Test
	public void aProfileWithTwoNetworksKeepsBothAddresses() throws Exception {
		LocProfileConfigParser parser = new LocProfileConfigParser();
		parser.parse(new InputSource(new StringReader("<locprofiles><locprofile profilename=\"Office\"><locations>"
				+ "<locip>10.1.2.0</locip><macaddr>00:1a:2b:3c:4d:5e</macaddr>"
				+ "<locip>10.9.8.0</locip><macaddr>00:1a:2b:3c:4d:5f</macaddr>"
				+ "</locations></locprofile></locprofiles>")));
		Vector net = ((LocProfileConfig) parser.getLocProfileConfigs().get(0)).getNetAddr();
		// Two locip/macaddr pairs inside one locations element are expected as two entries, paired
		// in document order.
		assertEquals(2, net.size());
		assertArrayEquals(new String[] { "10.1.2.0", "00:1a:2b:3c:4d:5e" }, (String[]) net.get(0));
		assertArrayEquals(new String[] { "10.9.8.0", "00:1a:2b:3c:4d:5f" }, (String[]) net.get(1));
	}

	/** Outside manual mode a profile is named after its first network. */
	@Test
	public void updatingAProfileKeepsAnotherProfileThatAlsoKnowsThisNetwork() {
		LocationPlugin plugin = new LocationPlugin();
		plugin.currentNetLoc = new NetLocation("10.1.2.7", "10.1.2.0", "255.255.255.0", "00:1A:2B:3C:4D:5E");
		LocProfileConfig home = new LocProfileConfig();
		home.getNetAddr().add(new String[] { "10.9.8.0", "00:1a:2b:3c:4d:5f" });
		home.getNetAddr().add(new String[] { "10.1.2.0", "00:1a:2b:3c:4d:5e" });
		LocProfileConfig office = new LocProfileConfig();
		office.getNetAddr().add(new String[] { "10.1.2.0", "00:1a:2b:3c:4d:5e" });
		List configs = new ArrayList();
		configs.add(home);
		configs.add(office);
		LocProfileMgr mgr = new LocProfileMgr();
		mgr.setAllProfileConfigs(configs);

		LocProfileConfig updated = new LocProfileConfig();
		updated.getNetAddr().add(new String[] { "10.1.2.0", "00:1a:2b:3c:4d:5e" });
		updated.setPersonal_loc("Office 2");
		mgr.updateProfileConfig(updated);
		List all = mgr.getAllProfileConfigs();
		assertEquals(2, all.size());
		assertTrue(all.get(0) == home);
		assertTrue(all.get(1) == updated);
	}
}
