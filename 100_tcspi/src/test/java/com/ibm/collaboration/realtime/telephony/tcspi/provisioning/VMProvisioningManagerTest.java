package com.ibm.collaboration.realtime.telephony.tcspi.provisioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VMProvisioningManagerTest {

	/** Rooms the server provisions answer which room a conference uses. */
	@Test
	void provisionedRooms() {
		VMProvisioningManager vm = VMProvisioningManager.getInstance();
		vm.removeProvisionedUser("c1");
		assertNull(vm.getDefaultRoomOnCommunity("c1"));
		vm.roomsArrived("c1", "roomA; roomB");
		assertEquals("roomA", vm.getDefaultRoomOnCommunity("c1"));
		assertTrue(vm.isRoomAvailable("c1", "roomB"));
		assertFalse(vm.isRoomAvailable("c1", "roomC"));
	}

	/** A room entry carries its name and settings; the meetings dialogs list the rooms by community. */
	@Test
	void roomNamesAndSettings() {
		VMProvisioningManager vm = VMProvisioningManager.getInstance();
		vm.roomsArrived("c2", "r1|Team room|optimised=motion|lineRate=1024, r2");
		VMRoom first = vm.getAllCommunityRooms().get("c2").get(0);
		assertEquals("Team room", first.getName());
		assertEquals("1024", first.getProperties().getProperty("lineRate"));
		assertEquals("r2", vm.getAllCommunityRooms().get("c2").get(1).getName());
		assertTrue(vm.isRoomAvailable("c2", "r1"));
	}
}
