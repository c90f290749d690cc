/*
 * Sends clearRules with only the user id written by CommCommandStub; the constructor fixes its
 * type.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.ClearRulesCommandInternal;

public class ClearRulesCommandStub extends CommCommandStub implements ClearRulesCommandInternal {


	public ClearRulesCommandStub() {
		super(ClearRulesCommandInternal.TYPE);
	}
}
