/*
 * Sends adaptersReady with no fields past the inherited user id; the public no-argument
 * constructor lets the factory build it by reflection.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.CommunityLoggedInStatusInternal;

public class CommunityLoggedInStatusCommandStub extends CommCommandStub implements CommunityLoggedInStatusInternal {


	public CommunityLoggedInStatusCommandStub() {
		super(CommunityLoggedInStatusInternal.TYPE);
	}
}
