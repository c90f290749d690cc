package com.ibm.collaboration.realtime.locationawareness;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The network the computer is on is matched to a saved location profile. */
public class LocProfileMgrTest {

	@Test
	public void networkMatchesSavedProfileBySubnetAndRouterMac() {
		LocProfileConfig office = new LocProfileConfig();
		office.setProfile_name("Office");
		Vector net = new Vector();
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
}
