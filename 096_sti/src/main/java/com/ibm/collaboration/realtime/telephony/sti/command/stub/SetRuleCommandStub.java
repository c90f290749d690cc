/*
 * Command carrying one rule, written after the inherited fields as its name string followed by its
 * definition string. A null rule sends two empty strings.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetRuleCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetRuleCommandStub extends CommCommandStub implements SetRuleCommandInternal {

	private Rule _rule;

	public void setRule(Rule rule) {
		_rule = rule;
	}

	public SetRuleCommandStub() {
		super(SetRuleCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeRule(out, _rule);
	}
}
