/*
 * Sends deleteCallHistory, a type defined here, with only the inherited user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

public class DeleteCallHistoryCommandStub extends CommCommandStub {

	public static final String TYPE = "deleteCallHistory";

	public DeleteCallHistoryCommandStub() {
		super(TYPE);
	}
}
